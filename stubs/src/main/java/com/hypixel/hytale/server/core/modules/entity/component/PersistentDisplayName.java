// Stand-in for the game server's saved display name component.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class PersistentDisplayName {
    private static final ComponentType<EntityStore, PersistentDisplayName> TYPE = new ComponentType<>("PersistentDisplayName");

    private final Message displayName;

    public PersistentDisplayName(Message displayName) {
        this.displayName = displayName;
    }

    public static ComponentType<EntityStore, PersistentDisplayName> getComponentType() {
        return TYPE;
    }

    public Message getDisplayName() {
        return displayName;
    }
}
