// Stand-in for the game server's player name matching.
package com.hypixel.hytale.server.core;

public enum NameMatching {
    STARTS_WITH_IGNORE_CASE;

    public boolean matches(String username, String query) {
        return username.regionMatches(true, 0, query, 0, query.length());
    }
}
