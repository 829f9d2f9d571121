/*
 * Opens another player's backpack view for an admin, filling in the hooks of AbstractAdminCommand.
 * Which sections are shown, whether the view is read-only, and whether the command runs at all
 * each come from config. A target with no usable backpack is refused before any view is built.
 * Online and offline views take the same section flags; only the container factory differs.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.OfflineCombinedItemContainer;
import com.sylavio.openinv.inventory.ReadOnlyItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;

public class BackpackAdminCommand extends AbstractAdminCommand {
    public BackpackAdminCommand(String commandName, String permission, List<String> aliases) {
        super(commandName, "View another player's backpack (admin)", permission, aliases);
    }

    @Override
    protected boolean isCommandEnabled() {
        Config config = Config.getInstance();
        // Three switches must all be on: the plugin, this command, and the backpack admin feature.
        return config.isPluginEnabled() && config.isBackpackAdminCommandEnabled() && config.isBackpackAdminEnabled();
    }

    @Override
    protected boolean validateTarget(CommandContext context, Player targetPlayer, String name,
                                    InventorySections inventory) {
        // A null backpack or one with zero or negative capacity is rejected with a message naming
        // the target, and the method returns false.
        ItemContainer backpack = inventory.backpack();
        if (backpack == null || backpack.getCapacity() <= 0) {
            sendPrefixed(context, Lang.get("backpack.no_backpack", name));
            return false;
        }
        return true;
    }

    @Override
    protected ItemContainer buildViewContainer(InventorySections inventory) {
        Config config = Config.getInstance();
        // Config picks the sections in the order backpack, storage, hotbar, armor, utility, which
        // is the same order AdminInvCommand fills with all true.
        return InventoryViewBuilder.buildCombinedContainer(
                inventory,
                config.isBackpackAdminShowBackpack(),
                config.isBackpackAdminShowStorage(),
                config.isBackpackAdminShowHotbar(),
                config.isBackpackAdminShowArmor(),
                config.isBackpackAdminShowUtility()
        );
    }

    @Override
    protected ItemContainer buildOfflineViewContainer(InventorySections inventory) {
        Config config = Config.getInstance();
        // Same section flags as the online view; the OfflineCombinedItemContainer factory is the
        // only difference.
        return InventoryViewBuilder.buildCombinedContainer(
                inventory,
                config.isBackpackAdminShowBackpack(),
                config.isBackpackAdminShowStorage(),
                config.isBackpackAdminShowHotbar(),
                config.isBackpackAdminShowArmor(),
                config.isBackpackAdminShowUtility(),
                OfflineCombinedItemContainer::new
        );
    }

    @Override
    protected ItemContainer applyReadOnlyIfNeeded(ItemContainer container) {
        // With the read-only option on, the view is wrapped in ReadOnlyItemContainer; otherwise
        // the container is returned unchanged.
        if (Config.getInstance().isBackpackAdminReadOnly()) {
            return new ReadOnlyItemContainer(container);
        }
        return container;
    }

    @Override
    protected String getWindowTitle(String targetName) {
        // Unlike AdminInvCommand, this returns a localized title containing the target's name, so
        // openWindow's createWindow builds a TitledContainerWindow as long as the text is not
        // blank.
        return Lang.get("backpackadmin.title", targetName);
    }

    @Override
    protected String getOpenedMessage(String targetName) {
        return Lang.get("backpackadmin.opened", targetName);
    }

    @Override
    protected String getOfflineOpenedMessage(String targetName) {
        return Lang.get("backpackadmin.offline_opened", targetName);
    }

    @Override
    protected void showHelp(CommandContext context) {
        // Layout mirrors AdminInvCommand's help, using the backpackadmin keys, with the resolved
        // command name and permission node filled in.
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.backpackadmin.title"));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.backpackadmin.usage", commandName));
        sendPrefixed(context, Lang.get("help.backpackadmin.description"));
        sendPrefixed(context, "");
        sendPrefixed(context, Lang.get("help.backpackadmin.permission", permissionNode));
        sendPrefixed(context, "");
    }
}
