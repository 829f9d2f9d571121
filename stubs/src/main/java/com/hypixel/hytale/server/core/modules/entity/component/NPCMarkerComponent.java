// Stand-in for the game server's marker component that tags an entity as an NPC.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class NPCMarkerComponent {
    private static final ComponentType<EntityStore, NPCMarkerComponent> TYPE = new ComponentType<>("NPCMarker");

    public static ComponentType<EntityStore, NPCMarkerComponent> getComponentType() {
        return TYPE;
    }
}
