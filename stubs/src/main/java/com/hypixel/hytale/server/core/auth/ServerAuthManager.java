// Stand-in for the game server's sign-in service: a fixed local session and a profile service that
// knows the players this server has seen. It signs nobody in anywhere.
package com.hypixel.hytale.server.core.auth;

public final class ServerAuthManager {
    private static final ServerAuthManager INSTANCE = new ServerAuthManager();

    private final ProfileServiceClient profileServiceClient = new ProfileServiceClient();

    public static ServerAuthManager getInstance() {
        return INSTANCE;
    }

    public String getSessionToken() {
        return "local-session";
    }

    public ProfileServiceClient getProfileServiceClient() {
        return profileServiceClient;
    }
}
