// Stand-in for the game server's universe: one world, the players online in it, the players seen
// so far and their storage.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Universe {
    private static volatile Universe instance = new Universe();

    private final World world = new World();
    private final PlayerStorage playerStorage = new PlayerStorage();
    private final Map<String, UUID> seenPlayers = new HashMap<>();

    public static Universe get() {
        return instance;
    }

    /** Starts an empty universe in place of the current one. */
    public static Universe start() {
        instance = new Universe();
        return instance;
    }

    public World getWorld() {
        return world;
    }

    public PlayerStorage getPlayerStorage() {
        return playerStorage;
    }

    /** An exact match (ignoring case) wins over a match by the matching rule. */
    public PlayerRef getPlayerByUsername(String name, NameMatching matching) {
        PlayerRef match = null;
        for (PlayerRef playerRef : world.getPlayerRefs()) {
            if (playerRef.getUsername().equalsIgnoreCase(name)) {
                return playerRef;
            }
            if (match == null && matching.matches(playerRef.getUsername(), name)) {
                match = playerRef;
            }
        }
        return match;
    }

    public PlayerRef getPlayer(UUID uuid) {
        return world.getPlayerRefs().stream().filter(p -> p.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    public void addPlayer(PlayerRef playerRef) {
        world.getPlayerRefs().add(playerRef);
        seenPlayers.put(playerRef.getUsername().toLowerCase(Locale.ROOT), playerRef.getUuid());
    }

    public void removePlayer(PlayerRef playerRef) {
        world.getPlayerRefs().remove(playerRef);
    }

    /** The UUID of a player who has joined this server before, by exact name ignoring case. */
    public UUID getSeenPlayer(String name) {
        return seenPlayers.get(name.toLowerCase(Locale.ROOT));
    }
}
