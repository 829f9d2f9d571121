package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.auth.ProfileServiceClient;
import com.hypixel.hytale.server.core.auth.ServerAuthManager;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

/**
 * Utility for resolving player UUIDs from names.
 */
public final class UuidResolver {

    private UuidResolver() {
    }

    /**
     * Try to parse a string as a UUID.
     *
     * @param input String to parse
     * @return UUID if valid, null otherwise
     */
    @Nullable
    public static UUID tryParseUuid(String input) {
        // Blank or malformed input gives null instead of an exception.
        if (input == null || input.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(input);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Resolve an offline player's UUID via the profile service.
     *
     * @param input Player username to look up
     * @return CompletableFuture with UUID or null if not found
     */
    public static CompletableFuture<UUID> resolveOfflineUuid(String input) {
        if (input == null || input.isBlank()) {
            return CompletableFuture.completedFuture(null);
        }

        ServerAuthManager authManager = ServerAuthManager.getInstance();
        if (authManager == null) {
            return CompletableFuture.completedFuture(null);
        }

        String sessionToken = authManager.getSessionToken();
        if (sessionToken == null || sessionToken.isBlank()) {
            return CompletableFuture.completedFuture(null);
        }

        ProfileServiceClient profileClient = authManager.getProfileServiceClient();
        if (profileClient == null) {
            return CompletableFuture.completedFuture(null);
        }

        return profileClient.getProfileByUsernameAsync(input, sessionToken)
                .thenApply(profile -> profile != null ? profile.getUuid() : null)
                .exceptionally(error -> null);
    }
}
