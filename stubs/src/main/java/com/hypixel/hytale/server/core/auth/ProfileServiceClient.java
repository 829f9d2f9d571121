// Stand-in for the game server's profile service: answers from the players this server has seen.
package com.hypixel.hytale.server.core.auth;

import com.hypixel.hytale.server.core.universe.Universe;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class ProfileServiceClient {

    public CompletableFuture<Profile> getProfileByUsernameAsync(String username, String sessionToken) {
        UUID uuid = Universe.get().getSeenPlayer(username);
        return CompletableFuture.completedFuture(uuid != null ? new Profile(uuid) : null);
    }

    public static final class Profile {
        private final UUID uuid;

        Profile(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }
    }
}
