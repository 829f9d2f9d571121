/*
 * Checks the rules behind the commands: how config.json is normalised and rewritten at start, how
 * language texts are repaired and looked up, how NPC names are scored and filtered by namespace,
 * and how InventoryViewBuilder joins sections into one container. The first three go through
 * TestServer starts on a temporary folder; the view test builds containers directly.
 */
package com.sylavio.openinv;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.OfflineCombinedItemContainer;
import com.sylavio.openinv.lang.Lang;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.sylavio.openinv.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The rules the jobs rest on: config normalisation, language lookup, NPC matching and inventory views. */
class RulesTest {
    @TempDir
    Path dir;

    @Test
    void configMigrationFillsNullsClampsAndReplacesInvalidOrClashingNamesThenRewritesTheFile() throws Exception {
        // A first start writes the default file, which is then replaced by one crafted to hit each
        // normalisation rule.
        Path config = new TestServer(dir).dataFolder.resolve("config.json");
        // The file holds an unknown key, a null prefix, a default name clashing with the admin
        // name by case, a name with a space, a name with a slash and padding, a null name, aliases
        // that repeat, clash or hold a space, a malformed permission, a padded one, a blank one,
        // an angle over 180 and a negative distance.
        Files.writeString(config, "{\"note\": \"gone after a rewrite\", \"settings\": {\"prefix\": null},"
                + "\"commands\": {\"commandDefault\": \"invadmin\", \"commandAdmin\": \"INVADMIN\","
                + " \"commandBackpack\": \"my bag\", \"commandInspect\": \" /Peek \", \"commandNpcInv\": null,"
                + " \"commandAliases\": [\"inv\", \"INV\", \"backpack\", \"x y\"], \"commandBackpackAliases\": [\"inv\", \"bag\"]},"
                + "\"permission\": {\"permissionUse\": \"bad node!\", \"permissionAdmin\": \" openinv.boss \"},"
                + "\"invBasicCommandSettings\": {\"blockingInteractionInInventories\": {\"blockingInteractionPermission\": \" \"}},"
                + "\"backpackInteraction\": {\"minBehindAngleDegrees\": 270, \"maxDistanceBlocks\": -3}}");
        TestServer server = new TestServer(dir);
        // The admin name becomes invadmin_2; the default aliases shrink to inv, since INV repeats
        // it, backpack is a command and x y is invalid; my bag falls back to backpack; the
        // backpack alias inv is already taken, leaving bag; /Peek with padding becomes peek; the
        // null prefix becomes [OpenInv].
        assertHas(server.started, "[OpenInvPlugin] [OpenInv] Loaded. Type /invadmin <player>",
                "with /invadmin [inv], /invadmin_2, /backpack [bag], /backpackadmin [bpadmin], /peek [insp], /invnpc, ");
        // The padded admin permission is trimmed, so openinv.boss works with the renamed admin
        // command.
        assertHas(server.run("join Steve 0 64 0", "join Alex 0 64 1", "perm Steve openinv.boss", "Steve: /invadmin_2 Alex"),
                "[Steve] [OpenInv] Opened Alex's inventory.");

        // The rewritten file drops the unknown key, carries configVersion 4 and holds the
        // normalised values: the malformed node reset, the blank one emptied, the angle clamped to
        // 180, the distance to 0 and the null name filled.
        JsonObject saved = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertFalse(saved.has("note"));
        assertEquals(4, saved.get("configVersion").getAsInt());
        JsonObject permission = saved.getAsJsonObject("permission");
        assertEquals("openinv.use", permission.get("permissionUse").getAsString());
        assertEquals("openinv.boss", permission.get("permissionAdmin").getAsString());
        assertEquals("", saved.getAsJsonObject("invBasicCommandSettings").getAsJsonObject("blockingInteractionInInventories")
                .get("blockingInteractionPermission").getAsString());
        JsonObject backpack = saved.getAsJsonObject("backpackInteraction");
        assertEquals(180.0, backpack.get("minBehindAngleDegrees").getAsDouble());
        assertEquals(0, backpack.get("maxDistanceBlocks").getAsInt());
        assertEquals("invnpc", saved.getAsJsonObject("commands").get("commandNpcInv").getAsString());

        // A note put into the already normalised file survives the next start, so a file needing
        // no change is not rewritten.
        Files.writeString(config, Files.readString(config).replaceFirst("\\{", "{\"note\": \"kept\","));
        new TestServer(dir);
        assertHas(Files.readString(config), "\"note\": \"kept\"");
    }

    @Test
    void languageFileIsRepairedOfMojibakeAndLookupFallsBackToBundledEnglishThenTheKey() throws Exception {
        Path english = new TestServer(dir).dataFolder.resolve("lang_EN.json");
        // The stored text is UTF-8 read as single-byte characters; the start prints it repaired
        // and saves the repaired text back to the file.
        Files.writeString(english, "{\"command.no_permission\": \"AccÃ¨s refusÃ©.\"}");
        // The console line uses a key absent from this file, so it falls back to the bundled
        // English text.
        assertHas(new TestServer(dir).run("join Steve 0 64 0", "Steve: /openinv Alex", "console: /openinv Alex"),
                "[Steve] [Open Inventory] Accès refusé.", "[console] [Open Inventory] Only players can use this command.");
        assertHas(Files.readString(english), "Accès refusé.");

        // Invalid JSON makes each lookup fall back to bundled English.
        Files.writeString(english, "{ not json");
        assertHas(new TestServer(dir).run("join Steve 0 64 0", "Steve: /openinv Alex"),
                "[Steve] [Open Inventory] You don't have permission to do that.");
        // A key found nowhere comes back as itself.
        assertEquals("no.such.key", Lang.get("no.such.key"));
    }

    @Test
    void npcNamesAreScoredExactPrefixSubstringTokensThenByDistanceWithinAllowedNamespaces() throws Exception {
        TestServer server = new TestServer(dir);
        // NPCs: other:guard at 1, mymod:guard at 10 named City Guard, mymod:guard_captain at 2,
        // village.elder at 5. guard matches two ids exactly and the nearer other:guard wins;
        // captain guard matches both tokens of guard_captain; city is a prefix of City Guard; eld
        // is a prefix of elder.
        String out = server.run("join Steve 0 64 0", "perm Steve openinv.npcadmin", "perm Steve openinv.npcinv",
                "npc other:guard 1 64 0", "npc mymod:guard 10 64 0 City Guard", "npc mymod:guard_captain 2 64 0",
                "npc village.elder 5 64 0", "Steve: /invnpcadmin guard", "Steve: /invnpcadmin captain guard",
                "Steve: /invnpcadmin city", "Steve: /invnpcadmin eld", "Steve: /invnpcadmin npcentity");
        // Underscores in an id show as spaces in the title.
        assertHas(out, "window \"Inventory of other:guard (admin)\"", "window \"Inventory of mymod:guard captain (admin)\"",
                "window \"Inventory of City Guard (admin)\"", "window \"Inventory of elder (admin)\"");
        // Exactly two other:guard windows open, so the last search, npcentity, also lands on the
        // nearest NPC.
        assertEquals(2, out.split("Inventory of other:guard \\(admin\\)\"", -1).length - 1);

        // Allows only the mymod namespace, written here in mixed case.
        new TestServer(dir).editConfig(config -> {
            JsonArray namespaces = new JsonArray();
            namespaces.add("MyMod");
            config.getAsJsonObject("npcInvCommandSettings").add("allowedNpcNamespaces", namespaces);
        });
        server = new TestServer(dir);
        // A bare /invnpc takes the nearest allowed NPC, guard_captain at 2 blocks; guard opens
        // mymod:guard at 10 over the closer captain, so a better match beats distance, and the
        // quote and space in the expected title rule out guard captain; elder lies outside the
        // allowed namespace.
        assertHas(server.run("join Steve 0 64 0", "perm Steve openinv.npcinv", "npc other:guard 1 64 0",
                "npc mymod:guard_captain 2 64 0", "npc mymod:guard 10 64 0", "npc village.elder 5 64 0",
                "Steve: /invnpc", "Steve: /invnpc guard", "Steve: /invnpc elder"),
                "window \"Inventory of mymod:guard captain\"", "window \"Inventory of mymod:guard\" ",
                "[Open Inventory] No NPC matches \"elder\".");
    }

    @Test
    void viewsKeepSectionOrderSkipEmptySectionsAndWriteIntoTheOfflineHolder() {
        ItemContainer hotbar = new SimpleItemContainer((short) 2);
        ItemContainer utility = new SimpleItemContainer((short) 1);
        utility.setItemStackForSlot((short) 0, new ItemStack("torch", 1));
        InventorySections sections = InventorySections.of(null, new SimpleItemContainer((short) 0), hotbar,
                new SimpleItemContainer((short) 4), utility);
        // The sections hold 0 slots (null), 0, 2, 4 and 1; with the 4-slot one left out, the view
        // is the 2 hotbar slots then the 1 utility slot, capacity 3, with the torch at view slot
        // 2.
        ItemContainer view = InventoryViewBuilder.buildCombinedContainer(sections, true, true, true, false, true);
        assertEquals(3, view.getCapacity());
        assertEquals("torch", view.getItemStack((short) 2).getItemId());
        // When the chosen sections give no slots at all, null comes back instead of an empty view.
        assertNull(InventoryViewBuilder.buildCombinedContainer(sections, true, true, false, false, false));

        // The holder has only storage and hotbar, so the view maps slots 0 and 1 to storage and 2
        // and 3 to the hotbar: slot 1 is storage slot 1 and slot 3 is hotbar slot 1.
        Holder<EntityStore> holder = new Holder<>();
        ItemContainer storage = new SimpleItemContainer((short) 2);
        storage.setItemStackForSlot((short) 1, new ItemStack("gold", 3));
        holder.addComponent(InventoryComponent.Storage.getComponentType(), new InventoryComponent.Storage(storage));
        holder.addComponent(InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar(hotbar));
        ItemContainer offline = InventoryViewBuilder.buildCombinedContainer(InventorySections.from(holder),
                true, true, true, true, true, OfflineCombinedItemContainer::new);
        offline.removeItemStackFromSlot((short) 1);
        offline.setItemStackForSlot((short) 3, new ItemStack("apple", 2));
        // Both edits show up in the holder's own containers.
        assertNull(storage.getItemStack((short) 1));
        assertEquals("apple", hotbar.getItemStack((short) 1).getItemId());
    }
}
