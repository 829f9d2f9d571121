/*
 * Opens a live view of another player's inventory for the sender, or reloads the configuration
 * when the argument is "reload". execute runs a chain of gates on the calling thread: help, plugin
 * and command toggles, a player sender, view permission and target lookup. It then hands the work
 * to the target's world thread. There executeOnWorld builds the combined container from the
 * enabled sections, wraps it for syncing, checks distance and may make it read-only, then moves to
 * the sender's world thread to open the window. The Config instance read in execute is passed down
 * that whole path.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.ReadOnlyItemContainer;
import com.sylavio.openinv.inventory.SyncedItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

/**
 * Command to open another player's inventory.
 *
 * Security:
 * - Blocks interaction with opened inventory when configured
 * - Syncs inventory changes to target player
 * - Validates sender and target contexts before opening
 */
public class OpenInvCommand extends AbstractOpenInvCommand {
    /**
     * The single required argument carries the target name, the reload keyword and help tokens
     * alike, so each branch in execute inspects the same value.
     */
    private final RequiredArg<String> targetName;
    private final String commandName;
    private final String permissionNode;
    private final String reloadPermissionNode;

    /**
     * The reload permission is checked only when the argument is "reload"; the view permission
     * guards every other use.
     */
    public OpenInvCommand(String commandName, String permission, String reloadPermission, List<String> aliases) {
        super(commandName, "View another player's inventory");
        this.commandName = commandName;
        this.permissionNode = permission;
        this.reloadPermissionNode = reloadPermission;

        AliasUtils.applyAliases(this, commandName, aliases);
        this.targetName = this.withRequiredArg("player", "Target player name", ArgTypes.STRING);
    }

    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // Help is recognised from the raw input string before the argument value is read.
        if (isHelpInput(context.getInputString())) {
            showHelp(context);
            return completedFuture();
        }

        String name = this.targetName.get(context);

        // Handle reload command
        if ("reload".equalsIgnoreCase(name)) {
            return handleReload(context);
        }

        // Check if plugin is enabled
        Config config = Config.getInstance();
        if (!ensurePluginEnabled(context, config.isPluginEnabled())) {
            return completedFuture();
        }
        // Returns with no message when the command is switched off or no section is enabled for
        // it.
        if (!config.isOpenInvCommandEnabled() || !config.hasOpenCommandSectionsEnabled()) {
            return completedFuture();
        }
        if (!ensurePlayer(context)) {
            return completedFuture();
        }

        // Get sender context
        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        // Check for help request on target
        if (isHelpToken(name)) {
            showHelp(context);
            return completedFuture();
        }

        // Check view permission
        if (!ensurePermission(context, this.permissionNode)) {
            return completedFuture();
        }

        // Resolve target
        TargetContext targetContext = resolveTargetContext(context, name);
        if (targetContext == null) {
            return completedFuture();
        }

        // Execute on target's world thread
        targetContext.world.execute(() -> executeOnWorld(context, config, senderContext, targetContext));

        return completedFuture();
    }

    private CompletableFuture<Void> handleReload(CommandContext context) {
        if (!ensurePermission(context, this.reloadPermissionNode)) {
            return completedFuture();
        }

        boolean reloaded = Config.reload();
        // Picks the message from two flags: failed reload gives the failure key; a successful
        // reload that needs a restart gives the restart key; otherwise the plain success key.
        String key = !reloaded
                ? "command.config_reload_failed"
                : (Config.lastReloadRequiresRestart()
                ? "command.config_reloaded_restart_required"
                : "command.config_reloaded");
        sendPrefixed(context, Lang.get(key));
        return completedFuture();
    }

    /**
     * Runs on the target's world thread so the target's store and components are read there. The
     * distance check comes after the container is built, so a too-far target still costs one
     * build.
     */
    private void executeOnWorld(CommandContext context, Config config, SenderContext senderContext, TargetContext targetContext) {
        Player targetPlayer = getTargetPlayer(targetContext);
        if (targetPlayer == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return;
        }

        // Build the combined container
        ItemContainer viewContainer = InventoryViewBuilder.buildCombinedContainer(
                InventorySections.from(targetContext.targetStore, targetContext.targetEntityRef),
                config.isShowBackpack(),
                config.isShowStorage(),
                config.isShowHotbar(),
                config.isShowArmor(),
                config.isShowUtility());

        // Returns silently, without telling the sender anything.
        if (viewContainer == null) {
            return;
        }

        // Wrap with sync container to keep target inventory in sync
        viewContainer = new SyncedItemContainer(viewContainer, targetPlayer);

        // Check distance
        if (!validateDistance(context, config, senderContext, targetContext)) {
            return;
        }

        // Make read-only if blocking interaction
        if (shouldBlockInteraction(context, config)) {
            // The read-only wrapper goes outside the synced one, so a blocked change is stopped
            // before it can reach the sync layer.
            viewContainer = new ReadOnlyItemContainer(viewContainer);
        }
        // A final copy is needed because viewContainer is reassigned above and the lambda can only
        // capture an effectively final variable.
        final ItemContainer finalViewContainer = viewContainer;

        // The sender's store is read and the window opened on the sender's world thread, which a
        // distance bypass lets differ from the target's.
        senderContext.world.execute(() -> {
            // Get sender player for opening window
            Player senderPlayer = getSenderPlayer(senderContext);
            // The sender may have become unavailable between scheduling and this task running, so
            // this re-checks and reports an error instead of opening.
            if (senderPlayer == null) {
                sendPrefixed(context, Lang.get("command.error_sender"));
                return;
            }

            // Open the inventory window
            openWindow(senderPlayer, senderContext, finalViewContainer, null);

            sendPrefixed(context, Lang.get("command.inventory_opened", targetContext.targetRef.getUsername()));
        });
    }

    private boolean validateDistance(CommandContext context, Config config, SenderContext senderContext, TargetContext targetContext) {
        // A limit of zero or below turns the distance check off entirely.
        int maxDistance = config.getMaxDistanceBlocks();
        if (maxDistance <= 0) {
            return true;
        }

        // isFeatureEnabled is false when the check is disabled or the sender holds the bypass
        // permission; either way distance is ignored, including across worlds.
        if (!isFeatureEnabled(context, config.isDistanceCheckEnabled(), config.getInvDistanceBypassPermission())) {
            return true;
        }

        World senderWorld = senderContext.senderStore.getExternalData().getWorld();
        // Being in another world, or having no world, counts as too far and reuses the same
        // message.
        if (senderWorld == null || senderWorld != targetContext.world) {
            sendPrefixed(context, Lang.get("command.target_too_far_openinv", maxDistance));
            return false;
        }

        TransformComponent targetTransform = targetContext.targetStore.getComponent(
                targetContext.targetEntityRef, TransformComponent.getComponentType());
        TransformComponent senderTransform = senderContext.senderStore.getComponent(
                senderContext.senderRef, TransformComponent.getComponentType());

        if (targetTransform == null || senderTransform == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return false;
        }

        // Cast before multiplying so large limits don't overflow int.
        double maxDistanceSquared = (double) maxDistance * maxDistance;
        Vector3d senderPosition = senderTransform.getPosition();
        Vector3d targetPosition = targetTransform.getPosition();
        double distanceSquared = distanceSquared(senderPosition.x, senderPosition.y, senderPosition.z,
                targetPosition.x, targetPosition.y, targetPosition.z);

        // Squared values are compared to avoid a square root. Exactly at the limit passes: limit
        // 10 and distance 10 give 100, which is not greater than 100.
        if (distanceSquared > maxDistanceSquared) {
            sendPrefixed(context, Lang.get("command.target_too_far_openinv", maxDistance));
            return false;
        }
        return true;
    }

    private double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    private boolean shouldBlockInteraction(CommandContext context, Config config) {
        return isFeatureEnabled(context, config.isBlockingWhenInventoryOpen(), config.getBlockingInteractionPermission());
    }

    /**
     * A null or blank bypass permission means nobody bypasses. With enabled true and bypass "",
     * this returns true for every sender.
     */
    private boolean isFeatureEnabled(CommandContext context, boolean enabled, String bypassPermission) {
        if (!enabled) {
            return false;
        }
        return bypassPermission == null || bypassPermission.isBlank() || !context.sender().hasPermission(bypassPermission);
    }

    /**
     * Re-reads the Config instance so the section list shows the current toggles. The empty
     * messages act as blank spacer lines.
     */
    private void showHelp(CommandContext context) {
        Config config = Config.getInstance();

        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.title"));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.usage", commandName));
        sendPrefixed(context, Lang.get("help.description"));
        sendPrefixed(context, Lang.get("help.reload", commandName));
        sendPrefixed(context, Lang.get("help.reload.permission", this.reloadPermissionNode));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.permission", this.permissionNode));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.sections"));

        showSectionIfEnabled(context, config.isShowBackpack(), "help.section.backpack");
        showSectionIfEnabled(context, config.isShowStorage(), "help.section.storage");
        showSectionIfEnabled(context, config.isShowHotbar(), "help.section.hotbar");
        showSectionIfEnabled(context, config.isShowArmor(), "help.section.armor");
        showSectionIfEnabled(context, config.isShowUtility(), "help.section.utility");

        sendPrefixed(context, "");
    }

    private void showSectionIfEnabled(CommandContext context, boolean enabled, String langKey) {
        if (enabled) {
            sendPrefixed(context, Lang.get(langKey));
        }
    }

}
