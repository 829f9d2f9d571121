/*
 * Provides the shared plumbing for the plugin's commands: checks that stop a command early with a
 * prefixed, localized message, lookup of the sender and of a target player, and opening an item
 * container as a window for the sender. Each ensure or resolve method reports its own failure to
 * the sender and returns false or null, so a subclass's execute can call them in order and return
 * at the first failure. Sender and target lookups bundle the entity ref, its store and its world
 * into small holder objects. Later steps read these, for example to run work on the target's
 * world.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.Page;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.entity.entities.player.windows.ContainerWindow;
import com.hypixel.hytale.server.core.entity.entities.player.windows.Window;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.TitledContainerWindow;
import com.sylavio.openinv.lang.Lang;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public abstract class AbstractOpenInvCommand extends AbstractCommand {
    /**
     * One already-completed future is shared by every command return that finishes synchronously,
     * so no new future is made per call.
     */
    private static final CompletableFuture<Void> COMPLETED = CompletableFuture.completedFuture(null);
    /**
     * Exact values accepted as a whole argument by isHelpToken, such as a player argument of
     * "help" or "?".
     */
    private static final Set<String> HELP_TOKENS = Set.of("--help", "-h", "help", "?");
    /**
     * Substrings searched for anywhere in the raw input by isHelpInput; these differ from
     * HELP_TOKENS, so "?" alone is not a marker but "-?" is.
     */
    private static final Set<String> HELP_MARKERS = Set.of("--help", "-h", "-?");

    protected AbstractOpenInvCommand(@Nullable String name, @Nullable String description) {
        super(name, description);
        // Permission is checked inside execute through ensurePermission, as AdminInvClearCommand
        // does, rather than through a node given here.
        requireNoPermission();
    }

    protected static CompletableFuture<Void> completedFuture() {
        return COMPLETED;
    }

    /**
     * The caller works out the enabled flag, usually the plugin switch combined with the command's
     * own switch, and this method only reports the refusal.
     */
    protected boolean ensurePluginEnabled(CommandContext context, boolean enabled) {
        if (enabled) {
            return true;
        }
        sendPrefixed(context, Lang.get("command.plugin_disabled"));
        return false;
    }

    protected boolean ensurePlayer(CommandContext context) {
        if (context.isPlayer()) {
            return true;
        }
        sendPrefixed(context, Lang.get("command.must_be_player"));
        return false;
    }

    /**
     * A null or blank node never grants access: that branch sends the same no-permission message
     * and returns false.
     */
    protected boolean ensurePermission(CommandContext context, String permissionNode) {
        if (permissionNode != null && !permissionNode.isBlank()) {
            if (context.sender().hasPermission(permissionNode)) {
                return true;
            }
            sendPrefixed(context, Lang.get("command.no_permission"));
            return false;
        }
        sendPrefixed(context, Lang.get("command.no_permission"));
        return false;
    }

    @Nullable
    protected SenderContext resolveSenderContext(CommandContext context) {
        // The sender must be a live player entity whose store reports a world; a missing ref, a
        // stale ref and a null world all get the same "not in world" message.
        Ref<EntityStore> senderRef = context.senderAsPlayerRef();
        if (senderRef != null && senderRef.isValid()) {
            Store<EntityStore> senderStore = senderRef.getStore();
            World world = senderStore.getExternalData().getWorld();
            if (world == null) {
                sendPrefixed(context, Lang.get("command.not_in_world"));
                return null;
            }
            return new SenderContext(senderRef, senderStore, world);
        }
        sendPrefixed(context, Lang.get("command.not_in_world"));
        return null;
    }

    @Nullable
    protected TargetContext resolveTargetContext(CommandContext context, String name) {
        TargetContext targetContext = resolveTargetContextSilent(name);
        if (targetContext == null) {
            PlayerRef targetRef = Universe.get().getPlayerByUsername(name, NameMatching.STARTS_WITH_IGNORE_CASE);
            if (targetRef == null) {
                sendPrefixed(context, Lang.get("command.player_not_found", name));
            } else {
                sendPrefixed(context, Lang.get("command.target_not_in_world"));
            }
        }
        return targetContext;
    }

    @Nullable
    protected TargetContext resolveTargetContextSilent(String name) {
        PlayerRef targetRef = Universe.get().getPlayerByUsername(name, NameMatching.STARTS_WITH_IGNORE_CASE);
        return resolveTargetContextSilent(targetRef);
    }

    @Nullable
    private TargetContext resolveTargetContextSilent(@Nullable PlayerRef targetRef) {
        if (targetRef == null) {
            return null;
        }
        Ref<EntityStore> targetEntityRef = targetRef.getReference();
        if (targetEntityRef == null || !targetEntityRef.isValid()) {
            return null;
        }
        Store<EntityStore> targetStore = targetEntityRef.getStore();
        World targetWorld = targetStore.getExternalData().getWorld();
        if (targetWorld == null) {
            return null;
        }
        return new TargetContext(targetRef, targetEntityRef, targetStore, targetWorld);
    }

    @Nullable
    protected TargetContext resolveOnlineTarget(@Nullable UUID inputUuid, String name) {
        if (inputUuid != null) {
            PlayerRef onlineByUuid = Universe.get().getPlayer(inputUuid);
            if (onlineByUuid != null) {
                TargetContext ctx = resolveTargetContextSilent(onlineByUuid);
                if (ctx != null) {
                    return ctx;
                }
            }
        }
        return resolveTargetContextSilent(name);
    }

    protected Player getSenderPlayer(SenderContext senderContext) {
        return senderContext.senderStore.getComponent(senderContext.senderRef, Player.getComponentType());
    }

    protected Player getTargetPlayer(TargetContext targetContext) {
        return targetContext.targetStore.getComponent(targetContext.targetEntityRef, Player.getComponentType());
    }

    /**
     * Returns "unknown" for a null or invalid ref, or when the entity has no PlayerRef component.
     */
    protected String getPlayerName(Ref<EntityStore> entityRef) {
        if (entityRef == null || !entityRef.isValid()) {
            return "unknown";
        }
        PlayerRef playerRef = entityRef.getStore().getComponent(entityRef, PlayerRef.getComponentType());
        return playerRef != null ? playerRef.getUsername() : "unknown";
    }

    protected CompletableFuture<Void> savePlayer(UUID uuid, Holder<EntityStore> holder) {
        return Universe.get().getPlayerStorage().save(uuid, holder, true);
    }

    protected void openWindow(Player senderPlayer, SenderContext senderContext, ItemContainer container,
                              @Nullable String title) {
        openWindow(senderPlayer, senderContext, container, title, null);
    }

    /**
     * Creates the window and attaches the optional close callback before handing it to the page
     * manager, so the callback is in place from the moment the window is shown.
     */
    protected void openWindow(Player senderPlayer, SenderContext senderContext, ItemContainer container,
                              @Nullable String title, @Nullable Consumer<Window.WindowCloseEvent> onClose) {
        PageManager pageManager = senderPlayer.getPageManager();
        ContainerWindow window = createWindow(container, title);
        if (onClose != null) {
            window.registerCloseEvent(onClose);
        }
        pageManager.setPageWithWindows(
                senderContext.senderRef,
                senderContext.senderStore,
                Page.Bench,
                true,
                window
        );
    }

    private ContainerWindow createWindow(
            ItemContainer container,
            @Nullable String title
    ) {
        // A null or blank title yields a plain ContainerWindow; any other title yields a
        // TitledContainerWindow.
        return title == null || title.isBlank()
                ? new ContainerWindow(container)
                : new TitledContainerWindow(container, title);
    }

    /**
     * Matches a marker anywhere in the whole input string, so "admininv Steve --help" counts as a
     * help request even though the player argument itself is "Steve".
     */
    protected boolean isHelpInput(@Nullable String input) {
        if (input == null) {
            return false;
        }
        for (String marker : HELP_MARKERS) {
            if (input.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isHelpToken(@Nullable String token) {
        return token != null && HELP_TOKENS.contains(token);
    }

    @Nullable
    protected String getTrailingTargetName(CommandContext context) {
        String input = context.getInputString();
        if (input == null || input.isBlank()) {
            return null;
        }
        // The split limit of 3 keeps any later words together in one final element, so only the
        // first two words are separated.
        String[] tokens = input.trim().split("\\s+", 3);
        if (tokens.length < 2) {
            return null;
        }
        String token = tokens[1];
        if (token.startsWith("--")) {
            return null;
        }
        return token;
    }

    /**
     * A null or blank message is sent as an empty raw line without formatting; the help screens
     * use this for spacer lines.
     */
    protected void sendPrefixed(CommandContext context, String message) {
        String formatted = message == null || message.isBlank()
                ? ""
                : Config.getInstance().formatMessage(message);
        context.sendMessage(Message.raw(formatted));
    }

    /**
     * Holds the sender's live entity ref, its store and its world, as filled in by
     * resolveSenderContext; the fields are final and package-visible.
     */
    protected static final class SenderContext {
        final Ref<EntityStore> senderRef;
        final Store<EntityStore> senderStore;
        final World world;

        SenderContext(Ref<EntityStore> senderRef, Store<EntityStore> senderStore, World world) {
            this.senderRef = senderRef;
            this.senderStore = senderStore;
            this.world = world;
        }
    }

    /**
     * Holds an online target as found by the resolve methods: the player handle, its entity ref
     * and store, and the world its work must run on.
     */
    protected static final class TargetContext {
        final PlayerRef targetRef;
        final Ref<EntityStore> targetEntityRef;
        final Store<EntityStore> targetStore;
        final World world;

        TargetContext(PlayerRef targetRef, Ref<EntityStore> targetEntityRef, Store<EntityStore> targetStore, World world) {
            this.targetRef = targetRef;
            this.targetEntityRef = targetEntityRef;
            this.targetStore = targetStore;
            this.world = world;
        }
    }
}
