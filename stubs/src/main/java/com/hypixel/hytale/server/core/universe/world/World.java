// Stand-in for the game server's world: its entities and the players in it. Tasks run at once.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.entity.Entity;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class World {
    private final EntityStore entityStore = new EntityStore(this);
    private final List<PlayerRef> playerRefs = new ArrayList<>();
    private final Map<UUID, Entity> entities = new HashMap<>();

    /**
     * The task runs on the calling thread before this returns, whereas the game server queues it
     * to run later on the world's own thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public Collection<PlayerRef> getPlayerRefs() {
        return playerRefs;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public void addEntity(UUID uuid, Entity entity) {
        entities.put(uuid, entity);
    }

    public void removeEntity(UUID uuid) {
        entities.remove(uuid);
    }
}
