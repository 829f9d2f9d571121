// Stand-in for the game server's command framework: the argument types the plug-in uses.
package com.hypixel.hytale.server.core.command.system.arguments.types;

public final class ArgTypes {
    public static final ArgumentType<String> STRING = token -> token;

    private ArgTypes() {
    }
}
