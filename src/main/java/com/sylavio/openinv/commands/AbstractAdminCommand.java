/*
 * Base for commands that open another player's inventory by name or UUID, online or offline.
 * `execute` runs its checks in a fixed order: help input, enabled flag, player sender, sender
 * context, then a help token in the argument. It then tries an online target. That path builds the
 * view on the target's world thread, wraps it so it stays in sync with the live player, and opens
 * the window on the sender's world thread. If the target is not online, the UUID is parsed or
 * looked up and the stored player data is loaded. The window then opens on the sender's world, and
 * the data is saved when the window closes. Subclasses supply view building, read-only wrapping,
 * titles, messages, help and optional target validation.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.SyncedItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractAdminCommand extends AbstractOpenInvCommand {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * The single required argument, `player`; its text may be a username or a UUID.
     */
    protected final RequiredArg<String> targetName;
    protected final String commandName;
    protected final String permissionNode;

    protected AbstractAdminCommand(String commandName, String description, String permission, List<String> aliases) {
        super(commandName, description);
        this.commandName = commandName;
        this.permissionNode = permission;
        // The permission is attached to the command itself here, so `execute` does no permission
        // check of its own.
        requirePermission(permission);
        AliasUtils.applyAliases(this, commandName, aliases);

        this.targetName = withRequiredArg("player", "Target player name", ArgTypes.STRING);
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull final CommandContext context) {
        String input = context.getInputString();
        // Help is checked on the raw input before the enabled, sender and permission-dependent
        // steps, so it is shown even when those would stop the command.
        if (isHelpInput(input)) {
            showHelp(context);
            return completedFuture();
        }

        if (!ensurePluginEnabled(context, isCommandEnabled())) {
            return completedFuture();
        }

        if (!ensurePlayer(context)) {
            return completedFuture();
        }

        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        String name = this.targetName.get(context);
        // The player argument itself may be a help token, which also shows help instead of looking
        // up a player.
        if (isHelpToken(name)) {
            showHelp(context);
            return completedFuture();
        }
        // Yields null when the text is not a UUID; the online lookup and the offline path both
        // accept that null and fall back to the name.
        final UUID inputUuid = UuidResolver.tryParseUuid(name);
        final TargetContext targetContext = resolveOnlineTarget(inputUuid, name);
        if (targetContext != null) {
            // Returns at once. The view is built later on the target's world thread, and the window
            // opened on the sender's.
            openOnlineInventory(context, senderContext, targetContext);
            return completedFuture();
        }

        // Target is not online: load the stored player data instead
        return openOfflineInventory(context, senderContext, name, inputUuid);
    }

    private void openOnlineInventory(CommandContext context, SenderContext senderContext, TargetContext targetContext) {
        // Components of the target are read only inside the target world's task.
        targetContext.world.execute(() -> {
            // The target may have left between resolving and this task running, so a missing
            // player is reported as unavailable.
            Player targetPlayer = getTargetPlayer(targetContext);
            if (targetPlayer == null) {
                sendPrefixed(context, Lang.get("command.target_unavailable"));
                return;
            }

            String targetName = targetContext.targetRef.getUsername();
            InventorySections inventory = InventorySections.from(targetContext.targetStore, targetContext.targetEntityRef);
            if (!validateTarget(context, targetPlayer, targetName, inventory)) {
                return;
            }

            ItemContainer viewContainer = buildViewContainer(inventory);
            if (viewContainer == null) {
                return;
            }

            // The online view is wrapped with the live target player before read-only handling, so
            // any read-only wrapper sits outside the synced one.
            viewContainer = new SyncedItemContainer(viewContainer, targetPlayer);
            final ItemContainer finalViewContainer = applyReadOnlyIfNeeded(viewContainer);

            // The sender's store is read and the window opened on the sender's world thread, which
            // may differ from the target's.
            senderContext.world.execute(() -> {
                Player senderPlayer = getSenderPlayer(senderContext);
                if (senderPlayer == null) {
                    sendPrefixed(context, Lang.get("command.error_sender"));
                    return;
                }

                final String title = getWindowTitle(targetName);
                openWindow(senderPlayer, senderContext, finalViewContainer, title);
                sendPrefixed(context, getOpenedMessage(targetContext.targetRef.getUsername()));
            });
        });
    }

    private CompletableFuture<Void> openOfflineInventory(CommandContext context, SenderContext senderContext,
            String name, @Nullable UUID inputUuid) {
        // A UUID typed by the sender is used as is; otherwise the UUID is looked up asynchronously
        // by name.
        CompletableFuture<UUID> uuidFuture = (inputUuid != null)
            ? CompletableFuture.completedFuture(inputUuid)
            : UuidResolver.resolveOfflineUuid(name);

        return uuidFuture.thenCompose(uuid -> {
            if (uuid == null) {
                sendPrefixed(context, Lang.get("command.player_not_found", name));
                return completedFuture();
            }

            // The returned future completes once loading and the hand-off to the sender's world
            // finish, not when the window opens. `exceptionally` turns a failed load into a
            // not-found message.
            return Universe.get().getPlayerStorage().load(uuid)
                .thenAccept(holder -> senderContext.world.execute(() ->
                    openOfflineInventoryWindow(context, senderContext, holder, name, uuid)))
                .exceptionally(ex -> {
                    sendPrefixed(context, Lang.get("command.player_not_found", name));
                    return null;
                });
        });
    }

    private void openOfflineInventoryWindow(CommandContext context, SenderContext senderContext,
            Holder<EntityStore> holder, String name, UUID uuid) {
        // A null holder, a missing sender, or a holder without a Player component each end the
        // command with a message and nothing opened.
        if (holder == null) {
            sendPrefixed(context, Lang.get("command.player_not_found", name));
            return;
        }

        Player senderPlayer = getSenderPlayer(senderContext);
        if (senderPlayer == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        Player targetPlayer = holder.getComponent(Player.getComponentType());
        if (targetPlayer == null) {
            sendPrefixed(context, Lang.get("command.player_not_found", name));
            return;
        }

        InventorySections inventory = InventorySections.from(holder);
        if (!validateTarget(context, targetPlayer, name, inventory)) {
            return;
        }

        ItemContainer viewContainer = buildOfflineViewContainer(inventory);
        if (viewContainer == null) {
            return;
        }

        // No sync wrapper is used here because there is no live player; edits land in the loaded
        // holder.
        viewContainer = applyReadOnlyIfNeeded(viewContainer);

        final String title = getWindowTitle(name);
        // Persist the offline player's data once the window is closed
        openWindow(senderPlayer, senderContext, viewContainer, title, closeEvent ->
            saveOfflineInventory(uuid, holder, name));
        sendPrefixed(context, getOfflineOpenedMessage(name));
    }

    private void saveOfflineInventory(UUID uuid, Holder<EntityStore> holder, String name) {
        // A save failure is only logged; no message reaches the sender, whose window is already
        // closed.
        savePlayer(uuid, holder).exceptionally(ex -> {
            LOGGER.atWarning().withCause(ex)
                .log("Failed to save offline inventory for %s (%s)", name, uuid);
            return null;
        });
    }

    protected abstract boolean isCommandEnabled();

    protected abstract ItemContainer buildViewContainer(InventorySections inventory);

    protected abstract ItemContainer buildOfflineViewContainer(InventorySections inventory);

    protected abstract ItemContainer applyReadOnlyIfNeeded(ItemContainer container);

    /**
     * May return null, which is passed straight to the window.
     */
    @Nullable
    protected abstract String getWindowTitle(String name);

    protected abstract String getOpenedMessage(String name);

    protected abstract String getOfflineOpenedMessage(String name);

    protected abstract void showHelp(CommandContext context);

    /**
     * The default accepts every target. Callers return silently on false, so an override has to
     * send its own message when it rejects.
     */
    protected boolean validateTarget(CommandContext context, Player targetPlayer, String name, InventorySections inventory) {
        return true;
    }
}
