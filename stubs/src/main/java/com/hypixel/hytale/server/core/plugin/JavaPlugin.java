// Stand-in for the game server's plug-in base class.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final HytaleLogger logger = new HytaleLogger(getClass().getSimpleName());

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected abstract void setup();

    public Path getDataDirectory() {
        return init.getDataDirectory();
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public HytaleLogger getLogger() {
        return logger;
    }
}
