// Stand-in for the game server's NPC entity: a role, which also serves as its type id.
package com.hypixel.hytale.server.npc.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.LivingEntity;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class NPCEntity extends LivingEntity implements INonPlayerCharacter {
    private static final ComponentType<EntityStore, NPCEntity> TYPE = new ComponentType<>("NPCEntity");

    private final String roleName;

    public NPCEntity(String roleName) {
        this.roleName = roleName;
    }

    public static ComponentType<EntityStore, NPCEntity> getComponentType() {
        return TYPE;
    }

    public String getRoleName() {
        return roleName;
    }

    @Override
    public String getNPCTypeId() {
        return roleName;
    }
}
