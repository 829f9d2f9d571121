// Example host: plays the game server's part for the plug-in, and no more. It loads the plug-in jar
// by its manifest.json, calls setup(), keeps one world with players and NPCs, runs the lines it is
// given and prints what each player would see. Not the real server.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.windows.ContainerWindow;
import com.hypixel.hytale.server.core.entity.entities.player.windows.Window;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Vector3d;

public class ExampleHost {
    private static final Pattern TYPED_COMMAND = Pattern.compile("(\\S+):\\s*/(.+)");
    private static final Map<String, ComponentType<EntityStore, ? extends InventoryComponent>> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put("backpack", InventoryComponent.Backpack.getComponentType());
        SECTIONS.put("storage", InventoryComponent.Storage.getComponentType());
        SECTIONS.put("hotbar", InventoryComponent.Hotbar.getComponentType());
        SECTIONS.put("armor", InventoryComponent.Armor.getComponentType());
        SECTIONS.put("utility", InventoryComponent.Utility.getComponentType());
    }

    private final PrintStream out;
    private final Universe universe = Universe.start();
    private final World world = universe.getWorld();
    private final Store<EntityStore> store = world.getEntityStore().getStore();
    private final CommandRegistry commands;
    private final CommandSender console;
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final List<Ref<EntityStore>> npcs = new ArrayList<>();

    /** Loads the plug-in (a jar, or a folder of classes) with its own class loader and starts it. */
    public ExampleHost(Path plugin, Path serverFolder, PrintStream out) throws Exception {
        this.out = out;
        HytaleLogger.setOutput(out);
        URLClassLoader loader = new URLClassLoader(new URL[]{plugin.toUri().toURL()}, ExampleHost.class.getClassLoader());
        URL manifestUrl = loader.findResource("manifest.json");
        if (manifestUrl == null) {
            throw new IllegalArgumentException("No manifest.json in " + plugin);
        }
        JsonObject manifest;
        try (Reader reader = new InputStreamReader(manifestUrl.openStream(), StandardCharsets.UTF_8)) {
            manifest = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String name = manifest.get("Name").getAsString();
        Path dataDirectory = serverFolder.resolve("mods").resolve(manifest.get("Group").getAsString() + "_" + name);
        JavaPlugin javaPlugin = (JavaPlugin) loader.loadClass(manifest.get("Main").getAsString())
                .getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(dataDirectory));
        javaPlugin.setup();
        commands = javaPlugin.getCommandRegistry();
        console = new CommandSender() {
            @Override
            public boolean hasPermission(String node) {
                return true;
            }

            @Override
            public void sendMessage(Message message) {
                out.println("[console] " + message.getRawText());
            }
        };
        StringJoiner registered = new StringJoiner(", ");
        for (AbstractCommand command : commands.getCommands()) {
            registered.add("/" + command.getName() + (command.getAliases().isEmpty() ? "" : " " + command.getAliases()));
        }
        out.println("Started " + name + " " + manifest.get("Version").getAsString() + " with " + registered);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: ExampleHost PLUGIN_JAR [SERVER_FOLDER]");
            System.exit(2);
        }
        ExampleHost host = new ExampleHost(Path.of(args[0]), Path.of(args.length > 1 ? args[1] : "server"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    /** Runs one input line; blank lines and lines starting with '#' are skipped. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        Matcher typed = TYPED_COMMAND.matcher(trimmed);
        String[] words = trimmed.split("\\s+");
        try {
            if (typed.matches()) {
                type(typed.group(1), typed.group(2));
                return;
            }
            switch (words[0]) {
                case "join" -> join(words[1], position(words), words.length > 5 ? Double.parseDouble(words[5]) : 0.0,
                        words.length > 6 ? Short.parseShort(words[6]) : 0);
                case "leave" -> leave(words[1]);
                case "npc" -> npc(words[1], position(words),
                        String.join(" ", Arrays.copyOfRange(words, Math.min(5, words.length), words.length)));
                case "give" -> give(words[1], words[2], Short.parseShort(words[3]), words[4],
                        words.length > 5 ? Integer.parseInt(words[5]) : 1);
                case "perm" -> permissionsOf(words[1]).add(words[2]);
                case "take" -> take(words[1], Short.parseShort(words[2]));
                case "close" -> onlinePlayer(words[1]).getPageManager().closeWindows();
                case "show" -> show(words[1]);
                default -> out.println("Unknown line: " + trimmed);
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            out.println("Cannot read line: " + trimmed);
        } catch (IllegalArgumentException e) {
            out.println(e.getMessage());
        }
    }

    private void type(String name, String command) {
        if (name.equals("console")) {
            commands.dispatch(console, command);
            return;
        }
        Player player = onlinePlayer(name);
        List<Window> before = player.getPageManager().getWindows();
        commands.dispatch(player, command);
        List<Window> after = player.getPageManager().getWindows();
        if (after != before) {
            for (Window window : after) {
                ContainerWindow containerWindow = (ContainerWindow) window;
                JsonObject data = containerWindow.getData();
                String title = data.has("title") ? " \"" + data.get("title").getAsString() + "\"" : "";
                ItemContainer container = containerWindow.getItemContainer();
                out.println("[" + player.getName() + "] window" + title + " (" + container.getCapacity() + " slots): "
                        + slots(container));
            }
        }
    }

    private void join(String name, Vector3d position, double yaw, short backpack) {
        UUID uuid = UUID.nameUUIDFromBytes(("player:" + name).getBytes(StandardCharsets.UTF_8));
        if (universe.getPlayer(uuid) != null) {
            throw new IllegalArgumentException(name + " is online already");
        }
        Holder<EntityStore> holder = universe.getPlayerStorage().load(uuid).join();
        if (holder == null) {
            holder = new Holder<>();
            addSections(holder, backpack);
        }
        Player player = new Player(name, permissionsOf(name), out);
        PlayerRef playerRef = new PlayerRef(name, uuid);
        holder.addComponent(Player.getComponentType(), player);
        holder.addComponent(PlayerRef.getComponentType(), playerRef);
        holder.addComponent(UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        holder.addComponent(TransformComponent.getComponentType(), new TransformComponent(position, yaw));
        Ref<EntityStore> ref = store.addEntity(holder);
        player.setReference(ref);
        playerRef.setReference(ref);
        universe.addPlayer(playerRef);
        world.addEntity(uuid, player);
        out.println(name + " joined: " + uuid);
    }

    /** The player leaves: open windows close, and the player is saved to player storage. */
    private void leave(String name) {
        Player player = onlinePlayer(name);
        PlayerRef playerRef = store.getComponent(player.getReference(), PlayerRef.getComponentType());
        player.getPageManager().closeWindows();
        Holder<EntityStore> holder = store.removeEntity(player.getReference());
        universe.removePlayer(playerRef);
        world.removeEntity(playerRef.getUuid());
        universe.getPlayerStorage().save(playerRef.getUuid(), holder, true).join();
        out.println(name + " left");
    }

    private void npc(String role, Vector3d position, String displayName) {
        UUID uuid = UUID.randomUUID();
        NPCEntity npc = new NPCEntity(role);
        Holder<EntityStore> holder = new Holder<>();
        holder.addComponent(NPCEntity.getComponentType(), npc);
        holder.addComponent(UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        holder.addComponent(TransformComponent.getComponentType(), new TransformComponent(position, 0.0));
        if (!displayName.isBlank()) {
            holder.addComponent(DisplayNameComponent.getComponentType(), new DisplayNameComponent(Message.raw(displayName)));
        }
        addSections(holder, (short) 0);
        Ref<EntityStore> ref = store.addEntity(holder);
        npc.setReference(ref);
        world.addEntity(uuid, npc);
        npcs.add(ref);
        out.println("NPC " + role + " appeared: " + uuid);
    }

    private void give(String who, String section, short slot, String item, int count) {
        InventoryComponent component = sectionsOf(who, entityNamed(who)).get(section);
        if (component == null) {
            throw new IllegalArgumentException(who + " has no " + section);
        }
        boolean given = component.getInventory().setItemStackForSlot(slot, new ItemStack(item, count)).succeeded();
        out.println(given ? "Gave " + item + " x" + count + " to " + who + " " + section + " slot " + slot
                : who + " " + section + " has no slot " + slot);
    }

    private void take(String name, short slot) {
        Player player = onlinePlayer(name);
        List<Window> windows = player.getPageManager().getWindows();
        if (windows.isEmpty()) {
            throw new IllegalArgumentException("[" + name + "] no window is open");
        }
        ItemContainer container = ((ContainerWindow) windows.get(0)).getItemContainer();
        ItemStack stack = container.getItemStack(slot);
        if (stack == null) {
            out.println("[" + name + "] slot " + slot + " is empty");
        } else if (container.removeItemStackFromSlot(slot).succeeded()) {
            out.println("[" + name + "] took " + stack + " from slot " + slot);
        } else {
            out.println("[" + name + "] cannot take from slot " + slot);
        }
    }

    /** An online player or NPC as it is now; a player who has left as player storage holds it. */
    private void show(String who) {
        Ref<EntityStore> ref = entityNamed(who);
        Map<String, InventoryComponent> sections;
        if (ref != null) {
            sections = sectionsOf(who, ref);
        } else {
            UUID uuid = universe.getSeenPlayer(who);
            Holder<EntityStore> holder = uuid != null ? universe.getPlayerStorage().load(uuid).join() : null;
            if (holder == null) {
                throw new IllegalArgumentException("No player or NPC named " + who);
            }
            who = who + " (stored)";
            sections = sectionsOf(holder::getComponent);
        }
        for (Map.Entry<String, InventoryComponent> section : sections.entrySet()) {
            out.println(who + " " + section.getKey() + ": " + slots(section.getValue().getInventory()));
        }
    }

    private Map<String, InventoryComponent> sectionsOf(String who, Ref<EntityStore> ref) {
        if (ref == null) {
            throw new IllegalArgumentException("No player or NPC named " + who + " is here");
        }
        return sectionsOf(type -> store.getComponent(ref, type));
    }

    private static Map<String, InventoryComponent> sectionsOf(
            Function<ComponentType<EntityStore, ? extends InventoryComponent>, InventoryComponent> lookup) {
        Map<String, InventoryComponent> sections = new LinkedHashMap<>();
        SECTIONS.forEach((name, type) -> {
            InventoryComponent component = lookup.apply(type);
            if (component != null) {
                sections.put(name, component);
            }
        });
        return sections;
    }

    /** An online player by exact name, else an NPC by role or display name, ignoring case. */
    private Ref<EntityStore> entityNamed(String who) {
        for (PlayerRef playerRef : world.getPlayerRefs()) {
            if (playerRef.getUsername().equalsIgnoreCase(who)) {
                return playerRef.getReference();
            }
        }
        for (Ref<EntityStore> npc : npcs) {
            DisplayNameComponent displayName = store.getComponent(npc, DisplayNameComponent.getComponentType());
            if (store.getComponent(npc, NPCEntity.getComponentType()).getRoleName().equalsIgnoreCase(who)
                    || (displayName != null && displayName.getDisplayName().getRawText().equalsIgnoreCase(who))) {
                return npc;
            }
        }
        return null;
    }

    private Player onlinePlayer(String name) {
        Ref<EntityStore> ref = entityNamed(name);
        Player player = ref != null ? store.getComponent(ref, Player.getComponentType()) : null;
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private Set<String> permissionsOf(String name) {
        return permissions.computeIfAbsent(name.toLowerCase(), key -> new HashSet<>());
    }

    private static Vector3d position(String[] words) {
        return new Vector3d(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    /** A new entity's sections: a backpack only when it has slots. */
    private static void addSections(Holder<EntityStore> holder, short backpack) {
        if (backpack > 0) {
            holder.addComponent(InventoryComponent.Backpack.getComponentType(),
                    new InventoryComponent.Backpack(new SimpleItemContainer(backpack)));
        }
        holder.addComponent(InventoryComponent.Storage.getComponentType(), new InventoryComponent.Storage(new SimpleItemContainer((short) 36)));
        holder.addComponent(InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar(new SimpleItemContainer((short) 9)));
        holder.addComponent(InventoryComponent.Armor.getComponentType(), new InventoryComponent.Armor(new SimpleItemContainer((short) 4)));
        holder.addComponent(InventoryComponent.Utility.getComponentType(), new InventoryComponent.Utility(new SimpleItemContainer((short) 4)));
    }

    private static String slots(ItemContainer container) {
        StringJoiner slots = new StringJoiner(", ").setEmptyValue("empty");
        for (short slot = 0; slot < container.getCapacity(); slot++) {
            ItemStack stack = container.getItemStack(slot);
            if (stack != null) {
                slots.add(slot + "=" + stack);
            }
        }
        return slots.toString();
    }
}
