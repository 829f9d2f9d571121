/*
 * Cleans a configured alias list before registering it on a command: it drops null and blank
 * entries, trims the rest, and removes any alias equal to the command's own name, ignoring case.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;

import java.util.List;

public final class AliasUtils {
    private static final String[] EMPTY_ARRAY = new String[0];

    private AliasUtils() {
    }

    public static void applyAliases(AbstractCommand command, String commandName, List<String> aliases) {
        String[] filteredAliases = filterAliases(commandName, aliases);
        if (filteredAliases.length > 0) {
            command.addAliases(filteredAliases);
        }
    }

    public static String[] filterAliases(String commandName, List<String> aliases) {
        // A null or empty list yields the shared zero-length array, and applyAliases then skips
        // addAliases.
        if (aliases == null || aliases.isEmpty()) {
            return EMPTY_ARRAY;
        }
        // The name comparison runs after trimming. For commandName "openinv" and aliases [" Inv ",
        // "", "OpenInv"] the result is ["Inv"]; repeated aliases are kept.
        return aliases.stream()
                .filter(alias -> alias != null && !alias.isBlank())
                .map(String::trim)
                .filter(trimmed -> !trimmed.equalsIgnoreCase(commandName))
                .toArray(String[]::new);
    }
}
