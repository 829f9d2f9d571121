/*
 * Plugin entry point: `setup` fixes the expected config version, loads the config from the
 * plugin's data directory, and registers nine commands. Each command is built from the name,
 * permission node(s) and alias list the config supplies. The loaded message is logged last, once
 * every registration has run.
 */
package com.sylavio.openinv;

import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.sylavio.openinv.commands.AdminInvClearCommand;
import com.sylavio.openinv.commands.AdminInvCommand;
import com.sylavio.openinv.commands.BackpackAdminCommand;
import com.sylavio.openinv.commands.BackpackCommand;
import com.sylavio.openinv.commands.InspectCommand;
import com.sylavio.openinv.commands.InvClearCommand;
import com.sylavio.openinv.commands.NpcAdminInvCommand;
import com.sylavio.openinv.commands.NpcInvCommand;
import com.sylavio.openinv.commands.OpenInvCommand;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.lang.Lang;

import javax.annotation.Nonnull;

public class OpenInvPlugin extends JavaPlugin {

    public OpenInvPlugin(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // This runs before `Config.load` so the version is already set when loading happens; the
        // version and load calls must keep this order.
        Config.setCurrentConfigVersion(4);
        Config.load(getDataDirectory());
        // Command names, permissions and aliases are read from this instance once, when each
        // command is constructed during setup.
        Config config = Config.getInstance();

        // Only the OpenInv command takes a second permission node, the reload permission, next to
        // its main one.
        getCommandRegistry().registerCommand(new OpenInvCommand(
            config.getCommand(),
            config.getPermission(),
            config.getPermissionReload(),
            config.getCommandAliases()
        ));
        getCommandRegistry().registerCommand(new AdminInvCommand(
            config.getAdminCommand(),
            config.getPermissionAdmin(),
            config.getAdminCommandAliases()
        ));
        getCommandRegistry().registerCommand(new BackpackCommand(
            config.getBackpackCommand(),
            config.getBackpackInteractionPermission(),
            config.getBackpackCommandAliases()
        ));
        getCommandRegistry().registerCommand(new BackpackAdminCommand(
            config.getBackpackAdminCommand(),
            config.getPermissionBackpackAdmin(),
            config.getBackpackAdminCommandAliases()
        ));
        getCommandRegistry().registerCommand(new InspectCommand(
            config.getInspectCommand(),
            config.getInspectInteractionPermission(),
            config.getInspectCommandAliases()
        ));
        getCommandRegistry().registerCommand(new NpcInvCommand(
            config.getNpcInvCommand(),
            config.getPermissionNpcInv(),
            config.getNpcInvCommandAliases()
        ));
        getCommandRegistry().registerCommand(new NpcAdminInvCommand(
            config.getNpcAdminCommand(),
            config.getPermissionNpcAdmin(),
            config.getNpcAdminCommandAliases()
        ));
        getCommandRegistry().registerCommand(new InvClearCommand(
            config.getInvClearCommand(),
            config.getPermissionInvClear(),
            config.getInvClearCommandAliases()
        ));
        getCommandRegistry().registerCommand(new AdminInvClearCommand(
            config.getAdminInvClearCommand(),
            config.getPermissionAdminInvClear(),
            config.getAdminInvClearCommandAliases()
        ));
        // The localized text is filled with the main command name, then passed through the
        // config's `formatMessage` before it is logged at info level.
        String loadedMessage = Lang.get("plugin.loaded", config.getCommand());
        getLogger().atInfo().log(config.formatMessage(loadedMessage));
    }
}
