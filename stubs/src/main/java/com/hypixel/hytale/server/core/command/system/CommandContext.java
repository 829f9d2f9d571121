// Stand-in for the game server's command context: who typed what.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

public class CommandContext {
    private final CommandSender sender;
    private final String input;
    private final Map<RequiredArg<?>, Object> arguments;

    CommandContext(CommandSender sender, String input, Map<RequiredArg<?>, Object> arguments) {
        this.sender = sender;
        this.input = input;
        this.arguments = arguments;
    }

    public boolean isPlayer() {
        return sender instanceof Player;
    }

    public CommandSender sender() {
        return sender;
    }

    public Ref<EntityStore> senderAsPlayerRef() {
        return sender instanceof Player player ? player.getReference() : null;
    }

    /** The typed line without the slash, starting with the name or alias used. */
    public String getInputString() {
        return input;
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(RequiredArg<T> argument) {
        return (T) arguments.get(argument);
    }
}
