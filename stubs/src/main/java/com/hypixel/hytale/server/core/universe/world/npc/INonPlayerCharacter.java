// Stand-in for the game server's NPC interface.
package com.hypixel.hytale.server.core.universe.world.npc;

public interface INonPlayerCharacter {
    String getNPCTypeId();
}
