// Stand-in for the game server's permission node check.
package com.hypixel.hytale.server.core.permissions;

import java.util.regex.Pattern;

public final class PermissionValidation {
    /** Dot-separated parts of letters, digits, '_', '-' or '*', none of them empty. */
    private static final Pattern NODE = Pattern.compile("[A-Za-z0-9_*-]+(\\.[A-Za-z0-9_*-]+)*");

    private PermissionValidation() {
    }

    public static boolean isValidPermissionNode(String node) {
        return node != null && NODE.matcher(node).matches();
    }
}
