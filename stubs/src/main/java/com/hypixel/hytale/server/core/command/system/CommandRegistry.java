// Stand-in for the game server's command framework: registers commands and runs typed lines.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandRegistry {
    private final List<AbstractCommand> commands = new ArrayList<>();

    public void registerCommand(AbstractCommand command) {
        commands.add(command);
    }

    public List<AbstractCommand> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    /**
     * Runs a typed line (without the slash) as the server does: finds the command by name or alias,
     * checks the framework permission and the arguments, then executes it.
     */
    public void dispatch(CommandSender sender, String input) {
        String[] tokens = input.trim().split("\\s+");
        String typed = tokens[0].toLowerCase(Locale.ROOT);
        AbstractCommand command = commands.stream()
                .filter(c -> typed.equalsIgnoreCase(c.getName())
                        || c.getAliases().stream().anyMatch(typed::equalsIgnoreCase))
                .findFirst().orElse(null);
        if (command == null) {
            sender.sendMessage(Message.raw("Unknown command: /" + typed));
            return;
        }
        if (command.permission != null && !sender.hasPermission(command.permission)) {
            sender.sendMessage(Message.raw("You do not have permission to use /" + typed + "."));
            return;
        }
        int given = tokens.length - 1;
        int required = command.requiredArgs.size();
        if (given < required || (given > required && !command.allowsExtraArguments)) {
            sender.sendMessage(Message.raw((given < required ? "Missing argument" : "Too many arguments")
                    + ". Usage: " + command.usage()));
            return;
        }
        Map<RequiredArg<?>, Object> values = new HashMap<>();
        for (int i = 0; i < required; i++) {
            RequiredArg<?> arg = command.requiredArgs.get(i);
            values.put(arg, arg.getType().parse(tokens[i + 1]));
        }
        command.execute(new CommandContext(sender, input.trim(), values)).join();
    }
}
