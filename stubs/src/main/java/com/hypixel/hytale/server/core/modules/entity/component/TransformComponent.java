// Stand-in for the game server's transform component: where an entity stands and which way it faces.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public final class TransformComponent {
    private static final ComponentType<EntityStore, TransformComponent> TYPE = new ComponentType<>("Transform");

    private final Transform transform;

    /** Yaw in degrees: 0 faces +z, 90 faces +x. */
    public TransformComponent(Vector3d position, double yawDegrees) {
        this.transform = new Transform(position, yawDegrees);
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() {
        return TYPE;
    }

    public Vector3d getPosition() {
        return transform.position;
    }

    public Transform getTransform() {
        return transform;
    }

    public static final class Transform {
        private final Vector3d position;
        private final double yawRadians;

        Transform(Vector3d position, double yawDegrees) {
            this.position = position;
            this.yawRadians = Math.toRadians(yawDegrees);
        }

        /** The unit vector the entity faces, level with the ground. */
        public Vector3d getDirection() {
            return new Vector3d(Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
        }
    }
}
