/*
 * Opens another player's complete inventory as a single editable window, filling in the hooks of
 * AbstractAdminCommand. Both the online and the offline view include all five sections. The
 * offline view builds its combined container through OfflineCombinedItemContainer instead of the
 * default.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.OfflineCombinedItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Admin command that opens another player's full inventory.
 * The offline view uses OfflineCombinedItemContainer.
 */
public class AdminInvCommand extends AbstractAdminCommand {
    /**
     * Creates a new command with resolved name, permission, and aliases.
     *
     * @param commandName resolved command name
     * @param permission resolved permission node
     * @param aliases resolved aliases
     */
    public AdminInvCommand(String commandName, String permission, List<String> aliases) {
        super(commandName, "View another player's inventory (admin)", permission, aliases);
    }

    @Override
    protected boolean isCommandEnabled() {
        Config config = Config.getInstance();
        // Both the plugin-wide switch and this command's own switch must be on.
        return config.isPluginEnabled() && config.isAdminCommandEnabled();
    }

    @Override
    protected ItemContainer buildViewContainer(InventorySections inventory) {
        // The five true flags select every section for the combined view; BackpackAdminCommand
        // reads the same positions from its config options.
        return InventoryViewBuilder.buildCombinedContainer(inventory, true, true, true, true, true);
    }

    @Override
    protected ItemContainer buildOfflineViewContainer(InventorySections inventory) {
        // Same sections as the online view, but the container factory argument makes the combined
        // container an OfflineCombinedItemContainer.
        return InventoryViewBuilder.buildCombinedContainer(inventory, true, true, true, true, true,
                OfflineCombinedItemContainer::new);
    }

    @Override
    protected ItemContainer applyReadOnlyIfNeeded(ItemContainer container) {
        // The view is never wrapped as read-only, so an admin can move items in and out.
        return container;
    }

    @Override
    @Nullable
    protected String getWindowTitle(String targetName) {
        // No custom title; if this value reaches openWindow, its createWindow builds a plain
        // ContainerWindow.
        return null;
    }

    @Override
    protected String getOpenedMessage(String targetName) {
        return Lang.get("command.inventory_opened", targetName);
    }

    @Override
    protected String getOfflineOpenedMessage(String targetName) {
        return Lang.get("command.offline_inventory_opened", targetName);
    }

    @Override
    protected void showHelp(CommandContext context) {
        // Blank lines are sent as spacers; sendPrefixed sends them as empty lines without the
        // configured formatting.
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.admin.title"));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.admin.usage", commandName));
        sendPrefixed(context, Lang.get("help.admin.description"));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.admin.permission", permissionNode));
        sendPrefixed(context, "");
    }
}
