package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;

import javax.annotation.Nullable;

import org.joml.Vector3d;

/**
 * Utility for finding players near a position.
 */
public final class PlayerSearch {

    private PlayerSearch() {
    }

    /**
     * Find the nearest player to the sender within range.
     *
     * @param senderPlayer          Player to exclude from results
     * @param senderTransform       Transform of the searching player
     * @param world                 World to search in
     * @param maxDistanceBlocks     Maximum search distance in blocks
     * @param minBehindAngleDegrees Minimum angle the target must face away (0 = no filter)
     * @return Nearest eligible player or null if none found
     */
    @Nullable
    public static Player findNearestPlayer(Player senderPlayer, TransformComponent senderTransform,
                                           World world, int maxDistanceBlocks, double minBehindAngleDegrees) {
        // The sender is excluded by equals(), and entries with invalid refs or missing components
        // are skipped. A limit of 0 or less on the angle turns that filter off. The distance limit
        // is inclusive.
        Vector3d senderPosition = senderTransform.getPosition();
        double maxDistanceSquared = (double) maxDistanceBlocks * maxDistanceBlocks;
        boolean checkAngle = minBehindAngleDegrees > 0;
        // The cosine is computed once per search, not once per player.
        double cosThreshold = checkAngle ? Math.cos(Math.toRadians(minBehindAngleDegrees)) : 0.0;

        Collection<PlayerRef> playerRefs = world.getPlayerRefs();
        Player nearest = null;
        double nearestDistanceSquared = Double.MAX_VALUE;

        for (PlayerRef playerRef : playerRefs) {
            if (!playerRef.isValid()) {
                continue;
            }

            Ref<EntityStore> entityRef = playerRef.getReference();
            if (entityRef == null || !entityRef.isValid()) {
                continue;
            }

            Store<EntityStore> playerStore = entityRef.getStore();
            Player player = playerStore.getComponent(entityRef, Player.getComponentType());
            if (player == null || player.equals(senderPlayer)) {
                continue;
            }

            TransformComponent playerTransform = playerStore.getComponent(entityRef,
                    TransformComponent.getComponentType());
            if (playerTransform == null) {
                continue;
            }

            Vector3d playerPosition = playerTransform.getPosition();
            double distanceSquared = distanceSquared(
                    senderPosition.x, senderPosition.y, senderPosition.z,
                    playerPosition.x, playerPosition.y, playerPosition.z);

            // Skip if this player is not closer than the current nearest
            if (distanceSquared >= nearestDistanceSquared) {
                continue;
            }

            // Check max distance
            if (distanceSquared > maxDistanceSquared) {
                continue;
            }

            // Check angle filter
            if (checkAngle && !isBehindTargetWithThreshold(senderTransform, playerTransform, cosThreshold)) {
                continue;
            }

            nearestDistanceSquared = distanceSquared;
            nearest = player;
        }
        return nearest;
    }

    /**
     * Check if the sender is behind the target based on view direction.
     *
     * @param senderTransform Sender's position
     * @param targetTransform Target's position and orientation
     * @param minBehindAngle  Minimum angle in degrees
     * @return true if sender is behind target
     */
    public static boolean isBehindTarget(TransformComponent senderTransform,
                                         TransformComponent targetTransform,
                                         double minBehindAngle) {
        // Here 0 degrees is not treated as "no filter". cos(0) is 1, so nearly any sender with a
        // horizontal offset passes.
        double cosThreshold = Math.cos(Math.toRadians(minBehindAngle));
        return isBehindTargetWithThreshold(senderTransform, targetTransform, cosThreshold);
    }

    /**
     * Only x and z are used, so height differences are ignored. The dot product is between the
     * target's facing direction and the direction to the sender, and dot <= cos(angle) means the
     * sender sits at least that many degrees off the target's facing. For example, 90 degrees
     * gives a threshold of 0, so the sender must be beside or behind the target. A target with no
     * horizontal facing, or a sender at the same x/z, yields false.
     */
    private static boolean isBehindTargetWithThreshold(TransformComponent senderTransform,
                                                       TransformComponent targetTransform,
                                                       double cosThreshold) {
        Vector3d originalDirection = targetTransform.getTransform().getDirection();
        double dirX = originalDirection.x;
        double dirZ = originalDirection.z;

        Vector3d senderPos = senderTransform.getPosition();
        Vector3d targetPos = targetTransform.getPosition();
        double toSenderX = senderPos.x - targetPos.x;
        double toSenderZ = senderPos.z - targetPos.z;

        double targetLengthSq = dirX * dirX + dirZ * dirZ;
        double toSenderLengthSq = toSenderX * toSenderX + toSenderZ * toSenderZ;

        if (targetLengthSq == 0.0 || toSenderLengthSq == 0.0) {
            return false;
        }

        // Normalize for angle calculation (using horizontal plane only)
        double invTargetLen = 1.0 / Math.sqrt(targetLengthSq);
        double invToSenderLen = 1.0 / Math.sqrt(toSenderLengthSq);

        double normDirX = dirX * invTargetLen;
        double normDirZ = dirZ * invTargetLen;
        double normToSenderX = toSenderX * invToSenderLen;
        double normToSenderZ = toSenderZ * invToSenderLen;

        // Dot product
        double dot = normDirX * normToSenderX + normDirZ * normToSenderZ;

        // Behind if dot product is at most the threshold
        return dot <= cosThreshold;
    }

    private static double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }
}
