// Stand-in for the game server's command framework: turns a typed token into a value.
package com.hypixel.hytale.server.core.command.system.arguments.types;

public interface ArgumentType<T> {
    T parse(String token);
}
