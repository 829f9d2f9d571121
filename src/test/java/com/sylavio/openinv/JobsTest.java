/*
 * Runs each command of the plug-in end to end through TestServer. Each test starts the plug-in on
 * an empty temporary server folder, feeds host lines such as join, give, perm, take, show, leave,
 * close, npc and "Name: /command", and checks the printed text with assertHas or assertLacks.
 * Window lines list only filled slots as viewSlot=item xCount, so the slot numbers show how the
 * sections are laid out. A config edit only takes hold in a TestServer built after it, which is
 * why several tests start a second one on the same folder.
 */
package com.sylavio.openinv;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.sylavio.openinv.TestServer.assertHas;
import static com.sylavio.openinv.TestServer.assertLacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test a job, each through the plug-in as the example host starts it. */
class JobsTest {
    /**
     * JUnit gives each test method its own empty folder here, so each test begins with no config
     * or language file and its first start writes the defaults.
     */
    @TempDir
    Path dir;

    @Test
    void startWritesDefaultsRegistersCommandsAndLogsLoaded() throws Exception {
        // Building the server starts the plug-in; started keeps everything printed during that
        // start.
        TestServer server = new TestServer(dir);
        assertTrue(Files.isRegularFile(server.dataFolder.resolve("config.json")));
        assertTrue(Files.isRegularFile(server.dataFolder.resolve("lang_EN.json")));
        // The trailing newline in the expected text checks that /invclearadmin is the last command
        // listed; aliases appear in brackets after each name.
        assertHas(server.started, "[OpenInvPlugin] [Open Inventory] Loaded. Type /openinv <player>",
                "with /openinv [inv, open], /invadmin, /backpack [bp], /backpackadmin [bpadmin], /inspect [insp], "
                        + "/invnpc, /invnpcadmin, /invclear, /invclearadmin\n");
    }

    @Test
    void openinvShowsAllSectionsReadOnlyUnlessBypassedAndWithinReach() throws Exception {
        TestServer server = new TestServer(dir);
        // Steve stands at the origin, Alex 5 blocks away with a sixth join number of 2 giving a
        // 2-slot backpack, and Far 40 blocks away, past the 32-block limit. The first /openinv
        // comes before the perm line, so it must be refused.
        String out = server.run("join Steve 0 64 0", "join Alex 0 64 5 0 2", "join Far 40 64 0",
                "give Alex backpack 1 apple", "give Alex storage 0 stone 5", "give Alex hotbar 0 sword",
                "give Alex armor 0 helmet", "give Alex utility 3 torch 2",
                "Steve: /openinv Alex", "perm Steve openinv.use", "Steve: /inv Alex", "take Steve 2");
        // The 55 slots are backpack 2, storage 36, hotbar 9, armor 4 and utility 4 in that order:
        // storage slot 0 lands on view slot 2, hotbar 0 on 38, armor 0 on 47 and utility 3 on
        // 2+36+9+4+3 = 54. With only openinv.use the window is read-only.
        assertHas(out, "[Steve] [Open Inventory] You don't have permission to do that.",
                "[Steve] [Open Inventory] Opened Alex's inventory.",
                "[Steve] window (55 slots): 1=apple x1, 2=stone x5, 38=sword x1, 47=helmet x1, 54=torch x2",
                "[Steve] cannot take from slot 2");
        // openinv.blocking.bypass makes the same window editable, and the take now empties Alex's
        // real storage. The lower-case alex through the /open alias still finds Alex; Far fails on
        // distance, and an unknown name and --help each print their own line.
        out = server.run("perm Steve openinv.blocking.bypass", "Steve: /open alex", "take Steve 2", "show Alex",
                "Steve: /openinv Far", "Steve: /openinv Nobody", "Steve: /openinv --help");
        assertHas(out, "[Steve] took stone x5 from slot 2", "Alex storage: empty",
                "[Steve] [Open Inventory] That player is too far away (at most 32 blocks).",
                "[Steve] [Open Inventory] Player Nobody was not found.",
                "[Steve] [Open Inventory] /openinv <player> - open a player's inventory");
        // With the distance bypass Far opens; having no backpack, the window is 36+9+4+4 = 53
        // slots.
        assertHas(server.run("perm Steve openinv.distance.bypass", "Steve: /openinv Far"),
                "[Steve] window (53 slots): empty");
    }

    @Test
    void reloadSaysReloadedRestartRequiredOrFailed() throws Exception {
        TestServer server = new TestServer(dir);
        // Reload needs openinv.reload; without it the usual refusal is printed.
        assertHas(server.run("join Steve 0 64 0", "Steve: /openinv reload"),
                "[Steve] [Open Inventory] You don't have permission to do that.");
        // A changed prefix applies as soon as the reload runs, as the [OI] in the reply shows.
        server.editConfig(config -> config.getAsJsonObject("settings").addProperty("prefix", "[OI]"));
        assertHas(server.run("perm Steve openinv.reload", "Steve: /openinv reload"), "[Steve] [OI] Configuration reloaded.\n");
        // A changed command name is only reported as needing a restart.
        server.editConfig(config -> config.getAsJsonObject("commands").addProperty("commandDefault", "peek"));
        // The console may reload without any permission node.
        assertHas(server.run("console: /openinv reload"),
                "[console] [OI] Configuration reloaded. Restart the server to apply");
        // Cutting config.json short makes it invalid JSON; the failure message still carries [OI],
        // so the settings loaded before stay in use.
        Files.writeString(server.dataFolder.resolve("config.json"), "{ \"settings\": ");
        assertHas(server.run("console: /openinv reload"), "[console] [OI] Could not reload config.json");
    }

    @Test
    void invadminEditsOnlinePlayersAndSavesOfflinePlayersOnClose() throws Exception {
        TestServer server = new TestServer(dir);
        // Bob stands 500 blocks away, so /invadmin has no distance limit. With no backpack, Bob's
        // storage fills view slots 0 to 35 and his hotbar starts at 36, which is the pick taken.
        // Bob then leaves while the window is still open.
        String out = server.run("join Steve 0 64 0", "join Bob 500 64 0", "give Bob storage 0 gold 7",
                "give Bob hotbar 0 pick", "Steve: /invadmin Bob", "perm Steve openinv.admin", "Steve: /invadmin Bob",
                "take Steve 36", "leave Bob");
        // The refusal for /invadmin has its own wording and no prefix.
        assertHas(out, "[Steve] You do not have permission to use /invadmin.",
                "[Steve] [Open Inventory] Opened Bob's inventory.", "[Steve] took pick x1 from slot 36");
        // Bob joins and leaves once more only so the host prints his id, captured up to the next
        // whitespace for the id lookup below.
        Matcher uuid = Pattern.compile("Bob joined: (\\S+)").matcher(server.run("join Bob 500 64 0", "leave Bob"));
        assertTrue(uuid.find());
        // Offline, the lower-case name still finds the stored Bob and the reply repeats the name
        // as typed. Right after the take the stored copy still holds the gold, because edits to
        // the loaded copy are written only when the window closes.
        assertHas(server.run("Steve: /invadmin bob", "take Steve 0", "show Bob"),
                "[Steve] [Open Inventory] Opened bob's saved inventory (offline).", "[Steve] window (53 slots): 0=gold x7",
                "[Steve] took gold x7 from slot 0", "Bob (stored) storage: 0=gold x7");
        // Closing writes the loaded copy back, so the stored storage is now empty; the hotbar was
        // already emptied while Bob was online.
        assertHas(server.run("close Steve", "show Bob"), "Bob (stored) storage: empty", "Bob (stored) hotbar: empty");
        // The captured id opens the same saved inventory as the name does.
        assertHas(server.run("Steve: /invadmin " + uuid.group(1), "Steve: /invadmin Nobody", "Steve: /invadmin --help"),
                "Opened " + uuid.group(1) + "'s saved inventory (offline)", "[Open Inventory] Player Nobody was not found.",
                "[Open Inventory] /invadmin <player|uuid> - open any player's inventory");
    }

    @Test
    void backpackadminShowsTheBackpackOnlineOrOfflineAndReadOnlyWhenConfigured() throws Exception {
        TestServer server = new TestServer(dir);
        // Alex gets a 3-slot backpack from the sixth join number; Bob joins without one.
        String out = server.run("join Steve 0 64 0", "join Alex 50 64 0 0 3", "join Bob 60 64 0",
                "give Alex backpack 2 apple", "give Alex storage 0 stone", "perm Steve openinv.backpackadmin",
                "Steve: /bpadmin Alex", "Steve: /backpackadmin Bob");
        // The admin window holds the backpack only, so backpack slot 2 stays view slot 2 and the
        // stone in storage is not listed.
        assertHas(out, "[Steve] [Open Inventory] Opened Alex's backpack.",
                "[Steve] window \"Backpack of Alex (admin)\" (3 slots): 2=apple x1",
                "[Steve] [Open Inventory] Bob has no backpack.");
        // Offline, the backpack opens from storage and the take reaches the stored player once the
        // window closes.
        assertHas(server.run("leave Alex", "Steve: /backpackadmin Alex", "take Steve 2", "close Steve", "show Alex"),
                "[Open Inventory] Opened Alex's saved backpack (offline).", "Alex (stored) backpack: empty");

        // readOnly is read at start, so a new TestServer on the same folder is needed before the
        // edit shows.
        server.editConfig(config -> config.getAsJsonObject("backpackAdminInteraction").addProperty("readOnly", true));
        server = new TestServer(dir);
        assertHas(server.run("join Steve 0 64 0", "join Alex 5 64 0 0 3", "give Alex backpack 0 apple",
                "perm Steve openinv.backpackadmin", "Steve: /backpackadmin Alex", "take Steve 0"),
                "[Steve] cannot take from slot 0");
    }

    @Test
    void backpackOpensTheNearestPlayerTheSenderStandsBehind() throws Exception {
        TestServer server = new TestServer(dir);
        // Alex at z 3 faces yaw 0 with a 4-slot backpack, so Steve stands behind him; Bob at z -2
        // faces the same way, so Steve is in front of him; Carl at z 10 is past the 4-block reach.
        // A bare /backpack picks Alex.
        String out = server.run("join Steve 0 64 0", "join Alex 0 64 3 0 4", "join Bob 0 64 -2 0 2",
                "join Carl 0 64 10 0 2", "give Alex backpack 0 apple", "give Alex storage 0 stone",
                "perm Steve openinv.interact", "Steve: /backpack", "take Steve 0", "Steve: /bp Bob", "Steve: /bp Carl");
        // Naming Bob still fails the behind check, and Carl, though behind, is too far.
        assertHas(out, "[Steve] [Open Inventory] Opened Alex's backpack.",
                "[Steve] window \"Backpack of Alex\" (4 slots): 0=apple x1", "[Steve] took apple x1 from slot 0",
                "[Steve] [Open Inventory] No player nearby has their back to you.",
                "[Steve] [Open Inventory] That player is too far away (at most 4 blocks).");
        // Dan, 1 block away and nearer than Alex, becomes the pick despite having no backpack, so
        // the nearest player behind is chosen before the backpack is checked.
        assertHas(server.run("join Dan 0 64 1", "Steve: /backpack"), "[Steve] [Open Inventory] Dan has no backpack.");

        // With requireTargetPlayer a bare /backpack asks for a name instead of searching.
        server.editConfig(config -> config.getAsJsonObject("backpackInteraction").addProperty("requireTargetPlayer", true));
        server = new TestServer(dir);
        assertHas(server.run("join Steve 0 64 0", "perm Steve openinv.interact", "Steve: /backpack"),
                "[Steve] [Open Inventory] Name a player");
    }

    @Test
    void inspectShowsEquipmentReadOnlyWithinTwentyBlocksUnlessBypassed() throws Exception {
        TestServer server = new TestServer(dir);
        // Alex is 10 blocks away and Far 30, past the 20-block inspect limit, so a bare /inspect
        // picks Alex.
        String out = server.run("join Steve 0 64 0", "join Alex 0 64 10 180", "join Far 0 64 -30",
                "give Alex storage 0 stone", "give Alex hotbar 1 sword", "perm Steve openinv.inspect",
                "Steve: /inspect", "take Steve 1", "Steve: /insp Far");
        // The equipment window is hotbar 9, armor 4 and utility 4, 17 slots with no storage, so
        // the stone is not listed and hotbar slot 1 stays view slot 1; it is read-only.
        assertHas(out, "[Steve] [Open Inventory] Inspecting Alex's equipment.",
                "[Steve] window \"Equipment of Alex\" (17 slots): 1=sword x1", "[Steve] cannot take from slot 1",
                "[Steve] [Open Inventory] That player is too far away to inspect (at most 20 blocks).");
        // The inspect bypass node lets Far open; nothing is equipped, so all 17 slots are empty.
        assertHas(server.run("perm Steve openinv.inspect.distance.bypass", "Steve: /inspect Far"),
                "[Steve] window \"Equipment of Far\" (17 slots): empty");
    }

    @Test
    void invnpcOpensTheNearestOrBestNamedNpcWithinSixteenBlocks() throws Exception {
        TestServer server = new TestServer(dir);
        // An npc line gives a role id, a position and an optional display name. The guard is 3
        // blocks away and named Forest Guard; the elder is 30 blocks away, past the 16-block
        // limit, yet elder still matches the end of its id.
        String out = server.run("join Steve 0 64 0", "npc mymod:guard 3 64 0 Forest Guard", "npc village.elder 30 64 0",
                "give mymod:guard storage 0 spear", "give mymod:guard armor 0 helmet", "Steve: /invnpc",
                "perm Steve openinv.npcinv", "Steve: /invnpc", "take Steve 0", "Steve: /invnpc elder",
                "Steve: /invnpc dragon", "show mymod:guard");
        // The 45 slots are storage 36 then hotbar 9; the helmet in armor is not listed, and the
        // taken spear is gone from the guard's storage.
        assertHas(out, "[Steve] [Open Inventory] You don't have permission to do that.",
                "[Steve] [Open Inventory] Opened the inventory of Forest Guard.",
                "[Steve] window \"Inventory of Forest Guard\" (45 slots): 0=spear x1", "[Steve] took spear x1 from slot 0",
                "[Steve] [Open Inventory] That NPC is too far away (at most 16 blocks).",
                "[Steve] [Open Inventory] No NPC matches \"dragon\".", "mymod:guard storage: empty");

        // blockingWhenInventoryOpen turns the NPC window read-only, and only takes hold at the
        // next start.
        server.editConfig(config -> config.getAsJsonObject("npcInvCommandSettings")
                .getAsJsonObject("blockingInteractionInInventories").addProperty("blockingWhenInventoryOpen", true));
        server = new TestServer(dir);
        // View slot 36 is hotbar slot 0, the first after 36 storage slots. After Steve rejoins 100
        // blocks away, a bare /invnpc finds no NPC in range.
        assertHas(server.run("join Steve 0 64 0", "npc mymod:guard 3 64 0", "give mymod:guard hotbar 0 spear",
                "perm Steve openinv.npcinv", "Steve: /invnpc guard", "take Steve 36", "leave Steve",
                "join Steve 0 64 100", "Steve: /invnpc"),
                "[Steve] cannot take from slot 36", "[Steve] [Open Inventory] No NPC nearby.");
    }

    @Test
    void invnpcadminShowsAllSectionsAtAnyDistance() throws Exception {
        TestServer server = new TestServer(dir);
        // The elder is 300 blocks away and still opens. All four sections show, 36+9+4+4 = 53
        // slots, so utility slot 1 lands on 36+9+4+1 = 50; with no display name, the title uses
        // the part of the id after the dot.
        assertHas(server.run("join Steve 0 64 0", "npc village.elder 300 64 0", "give village.elder utility 1 charm",
                "perm Steve openinv.npcadmin", "Steve: /invnpcadmin"),
                "[Steve] [Open Inventory] Opened the inventory of elder (admin).",
                "[Steve] window \"Inventory of elder (admin)\" (53 slots): 50=charm x1");
    }

    @Test
    void invclearClearsTheNamedZonesOfTheSender() throws Exception {
        TestServer server = new TestServer(dir);
        // An unknown zone cancels the whole clear, so the stone stays; a bare /invclear prints the
        // zone list and usage; the last clear empties only the named zones.
        String out = server.run("join Steve 0 64 0 0 2", "give Steve storage 0 stone", "give Steve hotbar 0 sword",
                "give Steve backpack 0 apple", "perm Steve openinv.clear", "Steve: /invclear storage hat", "Steve: /invclear",
                "Steve: /invclear hotbar backpack", "show Steve");
        assertHas(out, "[Steve] [Open Inventory] Unknown zones: hat. Nothing was cleared.",
                "[Steve] [Open Inventory] Zones: all, storage, hotbar, armor, utility, backpack",
                "[Steve] [Open Inventory] Usage: /invclear <zones>",
                "[Steve] [Open Inventory] Cleared Steve's inventory: hotbar, backpack.",
                "Steve backpack: empty", "Steve storage: 0=stone x1", "Steve hotbar: empty");
    }

    @Test
    void invclearadminClearsOnlineAndStoredPlayers() throws Exception {
        TestServer server = new TestServer(dir);
        // Alex is online and loses only his armor; Bob has left, so all clears his stored
        // inventory.
        String out = server.run("join Steve 0 64 0", "join Alex 0 64 1", "join Bob 0 64 2", "give Alex armor 0 helmet",
                "give Alex storage 0 stone", "give Bob storage 0 gold", "leave Bob", "perm Steve openinv.adminclear",
                "Steve: /invclearadmin Alex armor", "Steve: /invclearadmin Bob all", "show Alex", "show Bob");
        assertHas(out, "[Steve] [Open Inventory] Cleared Alex's inventory: armor.",
                "[Steve] [Open Inventory] Cleared Bob's saved inventory (offline): all.",
                "Alex armor: empty", "Alex storage: 0=stone x1", "Bob (stored) storage: empty");
    }

    @Test
    void languageFileIsCreatedFromEnglishAndItsEditsShow() throws Exception {
        // The first start writes the default config, which is then set to fr; the next start
        // creates lang_FR.json filled with the English texts.
        new TestServer(dir).editConfig(config -> config.getAsJsonObject("settings").addProperty("language", "fr"));
        Path french = new TestServer(dir).dataFolder.resolve("lang_FR.json");
        String text = Files.readString(french);
        assertHas(text, "\"command.no_permission\": \"You don't have permission to do that.\"");
        // Editing the French file changes what the third start prints. Alex never joined, yet the
        // refusal is what appears, so the permission check comes before the player lookup.
        Files.writeString(french, text.replace("You don't have permission to do that.", "Permission refusée."));
        assertHas(new TestServer(dir).run("join Steve 0 64 0", "Steve: /openinv Alex"),
                "[Steve] [Open Inventory] Permission refusée.");
    }

    @Test
    void configuredNamesPrefixSectionsDistanceAndPermissionTakeEffectAtStart() throws Exception {
        // Renames the main command to peek with alias look, sets the prefix, moves its permission
        // to custom.peek, cuts its reach to 5 blocks and hides storage, all read by the next
        // start.
        new TestServer(dir).editConfig(config -> {
            config.getAsJsonObject("settings").addProperty("prefix", "[OI]");
            JsonObject commands = config.getAsJsonObject("commands");
            commands.addProperty("commandDefault", "peek");
            JsonArray aliases = new JsonArray();
            aliases.add("look");
            commands.add("commandAliases", aliases);
            config.getAsJsonObject("permission").addProperty("permissionUse", "custom.peek");
            JsonObject open = config.getAsJsonObject("invBasicCommandSettings");
            open.getAsJsonObject("distanceLimitations").addProperty("maxDistanceBlocks", 5);
            open.getAsJsonObject("whatToShowWhenUse").addProperty("showStorage", false);
        });
        TestServer server = new TestServer(dir);
        assertHas(server.started, "with /peek [look], /invadmin");
        // openinv.use alone no longer opens anything while custom.peek does. Alex at 8 blocks is
        // past the new 5-block reach, Bea's window shows hotbar 9, armor 4 and utility 4 only, 17
        // slots, and the old /openinv name is gone.
        String out = server.run("join Steve 0 64 0", "join Alex 0 64 8", "join Bea 0 64 3", "give Bea hotbar 0 sword",
                "perm Steve openinv.use", "Steve: /peek Bea", "perm Steve custom.peek", "Steve: /look Alex",
                "Steve: /peek Bea", "Steve: /openinv Bea");
        assertHas(out, "[Steve] [OI] You don't have permission to do that.",
                "[Steve] [OI] That player is too far away (at most 5 blocks).",
                "[Steve] window (17 slots): 0=sword x1", "[Steve] Unknown command: /openinv");
        // The full 53-slot window must not appear at all.
        assertLacks(out, "window (53 slots)");
    }
}
