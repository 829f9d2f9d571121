// Stand-in for the game server's living entity base class.
package com.hypixel.hytale.server.core.entity;

public abstract class LivingEntity extends Entity {
}
