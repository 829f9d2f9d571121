/*
 * Base for commands that open the inventory of a player near the sender, either named in trailing
 * text or found as the nearest player. `execute` checks the enabled flag, player sender,
 * permission and sender context, and whether a target is required. It rejects a named target in
 * another world, then hands off to the sender's world thread. There the sender's position is read
 * and the target is checked for distance and, optionally, for the sender standing behind them. The
 * view is then built, synced with the target, made read-only if needed, and opened. Subclasses
 * supply the limits, messages and view building.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.SyncedItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public abstract class AbstractNearbyPlayerCommand extends AbstractOpenInvCommand {

    protected final String permissionNode;

    protected AbstractNearbyPlayerCommand(String commandName, String description, String permission,
            List<String> aliases) {
        super(commandName, description);
        this.permissionNode = permission;
        // Extra arguments are allowed because the target name is read as trailing text, not as a
        // declared argument.
        setAllowsExtraArguments(true);
        AliasUtils.applyAliases(this, commandName, aliases);
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull final CommandContext context) {
        if (!ensurePluginEnabled(context, isCommandEnabled())) {
            return completedFuture();
        }

        // The permission is checked on every call, since this constructor attaches none to the
        // command.
        if (!ensurePlayer(context) || !ensurePermission(context, permissionNode)) {
            return completedFuture();
        }

        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        String targetName = getTrailingTargetName(context);
        // When a target is optional and none is given, the target stays null and the nearest
        // player is searched for instead.
        if (isTargetRequired() && targetName == null) {
            sendPrefixed(context, Lang.get("command.target_required"));
            return completedFuture();
        }

        TargetContext targetContext = null;
        if (targetName != null) {
            // A help token ends the command with no message and no help.
            if (isHelpToken(targetName)) {
                return completedFuture();
            }
            targetContext = resolveTargetContext(context, targetName);
            if (targetContext == null) {
                return completedFuture();
            }
            // A target in another world can never be within reach
            if (targetContext.world != senderContext.world) {
                sendPrefixed(context, getTooFarMessage());
                return completedFuture();
            }
        }

        final TargetContext finalTargetContext = targetContext;
        // The named target shares the sender's world, so both players' components are read in this
        // one task.
        senderContext.world.execute(() -> executeOnWorld(context, senderContext, finalTargetContext));
        return completedFuture();
    }

    private void executeOnWorld(CommandContext context, SenderContext senderContext,
            @Nullable TargetContext targetContext) {
        Player senderPlayer = getSenderPlayer(senderContext);
        if (senderPlayer == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        TransformComponent senderTransform = getSenderTransform(senderContext);
        if (senderTransform == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        Player targetPlayer;
        if (targetContext != null) {
            targetPlayer = resolveNamedTarget(context, senderContext, targetContext, senderTransform);
        } else {
            targetPlayer = findNearestTarget(context, senderPlayer, senderTransform, senderContext);
        }

        // Either resolver has already sent its message when it returns null.
        if (targetPlayer == null) {
            return;
        }

        // The reference is checked again here because the target may have been removed before this
        // task ran.
        Ref<EntityStore> targetRef = targetPlayer.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return;
        }

        String targetName = getPlayerName(targetRef);
        InventorySections inventory = InventorySections.from(targetRef.getStore(), targetRef);
        if (!validateTarget(context, targetPlayer, targetName, inventory)) {
            return;
        }

        ItemContainer viewContainer = buildViewContainer(inventory);
        if (viewContainer == null) {
            return;
        }

        viewContainer = new SyncedItemContainer(viewContainer, targetPlayer);
        viewContainer = applyReadOnlyIfNeeded(viewContainer);

        String title = getWindowTitle(targetName);
        openWindow(senderPlayer, senderContext, viewContainer, title);
        sendPrefixed(context, getOpenedMessage(targetName));
    }

    @Nullable
    private Player resolveNamedTarget(CommandContext context, SenderContext senderContext,
            TargetContext targetContext, TransformComponent senderTransform) {
        Player targetPlayer = getTargetPlayer(targetContext);
        if (targetPlayer == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return null;
        }

        // A sender naming themselves skips both the distance and the angle checks.
        boolean isSelf = targetContext.targetEntityRef.equals(senderContext.senderRef);

        if (!isSelf && !validateTargetDistance(context, targetContext, senderTransform)) {
            return null;
        }

        return targetPlayer;
    }

    private boolean validateTargetDistance(CommandContext context, TargetContext targetContext,
            TransformComponent senderTransform) {
        TransformComponent targetTransform = targetContext.targetStore.getComponent(
                targetContext.targetEntityRef, TransformComponent.getComponentType());
        if (targetTransform == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return false;
        }

        if (isDistanceCheckEnabledFor(context)) {
            int maxDistance = getMaxDistance();
            // A maximum of zero or less turns off the range limit, while the angle check below
            // still applies.
            if (maxDistance > 0) {
                // Squared values avoid a square root, and the cast is done before multiplying so
                // the product is computed in double. For example, a maximum of 50 gives 2500; a
                // target 30 and 40 blocks away on two axes gives 900 + 1600 = 2500, which is not
                // greater, so it passes.
                double maxDistanceSquared = (double) maxDistance * maxDistance;
                Vector3d senderPosition = senderTransform.getPosition();
                Vector3d targetPosition = targetTransform.getPosition();
                double distanceSquared = distanceSquared(senderPosition.x, senderPosition.y, senderPosition.z,
                        targetPosition.x, targetPosition.y, targetPosition.z);
                if (distanceSquared > maxDistanceSquared) {
                    sendPrefixed(context, getTooFarMessage());
                    return false;
                }
            }
        }

        // The angle check runs even when the distance check is bypassed.
        if (!validateAngle(context, senderTransform, targetTransform)) {
            return false;
        }

        return true;
    }

    @Nullable
    private Player findNearestTarget(CommandContext context, Player senderPlayer,
            TransformComponent senderTransform, SenderContext senderContext) {
        // A sender who bypasses the distance check searches with `Integer.MAX_VALUE` as the range.
        int maxDistance = getMaxDistance();
        if (!isDistanceCheckEnabledFor(context)) {
            maxDistance = Integer.MAX_VALUE;
        }
        Player nearestTarget = PlayerSearch.findNearestPlayer(
                senderPlayer, senderTransform, senderContext.world, maxDistance, getMinBehindAngle());

        if (nearestTarget == null) {
            sendPrefixed(context, getNoPlayerNearbyMessage());
            return null;
        }

        Ref<EntityStore> targetRef = nearestTarget.getReference();
        // A found player whose reference is missing or no longer valid is reported as unavailable.
        if (targetRef == null || !targetRef.isValid()) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return null;
        }

        return nearestTarget;
    }

    private TransformComponent getSenderTransform(SenderContext senderContext) {
        return senderContext.senderStore.getComponent(
                senderContext.senderRef, TransformComponent.getComponentType());
    }

    protected boolean isDistanceCheckEnabled() {
        return true;
    }

    /**
     * The empty default means no bypass permission exists, so the distance check cannot be
     * skipped.
     */
    protected String getDistanceBypassPermission() {
        return "";
    }

    /**
     * The bypass permission is consulted only when the check is enabled and the node is non-blank;
     * a sender holding it has the distance check turned off.
     */
    private boolean isDistanceCheckEnabledFor(CommandContext context) {
        boolean enabled = isDistanceCheckEnabled();
        String bypassPermission = getDistanceBypassPermission();
        if (enabled && bypassPermission != null && !bypassPermission.isBlank()) {
            enabled = !context.sender().hasPermission(bypassPermission);
        }
        return enabled;
    }

    protected abstract boolean isCommandEnabled();

    protected abstract boolean isTargetRequired();

    protected abstract int getMaxDistance();

    protected abstract double getMinBehindAngle();

    protected abstract String getTooFarMessage();

    protected abstract String getNoPlayerNearbyMessage();

    protected abstract ItemContainer buildViewContainer(InventorySections inventory);

    protected abstract ItemContainer applyReadOnlyIfNeeded(ItemContainer container);

    protected abstract String getWindowTitle(String name);

    protected abstract String getOpenedMessage(String name);

    protected boolean validateTarget(CommandContext context, Player targetPlayer, String targetName,
            InventorySections inventory) {
        return true;
    }

    protected boolean validateAngle(CommandContext context, TransformComponent senderTransform,
            TransformComponent targetTransform) {
        // An angle of zero or less removes the behind requirement. A failed angle check reports
        // the no-player-nearby message, not the too-far one.
        double minAngle = getMinBehindAngle();
        // A positive angle means the sender has to stand behind the target
        if (minAngle > 0.0 && !PlayerSearch.isBehindTarget(senderTransform, targetTransform, minAngle)) {
            sendPrefixed(context, getNoPlayerNearbyMessage());
            return false;
        }
        return true;
    }

    /**
     * Squared Euclidean distance between two points, e.g. (0,0,0) and (1,2,2) gives 1 + 4 + 4 = 9.
     */
    private double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }
}
