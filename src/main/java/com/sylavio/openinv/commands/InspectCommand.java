/*
 * Configures a nearest-player command that opens a view of the target's inventory sections by
 * overriding hooks of AbstractNearbyPlayerCommand with values from Config and text from Lang.
 * Compared with the backpack command, it adds hooks for a distance check and a bypass permission,
 * and it needs no position behind the target. It always wraps the view read-only. Which sections
 * appear is set by the inspect-interaction settings.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.ReadOnlyItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;

/**
 * Inspect nearest player's equipment (read-only view).
 * Distance checks are configurable.
 */
public class InspectCommand extends AbstractNearbyPlayerCommand {

    public InspectCommand(String commandName, String permissionNode, List<String> aliases) {
        super(commandName, "Inspect nearest player's equipment (read-only)", permissionNode, aliases);
    }

    @Override
    protected boolean isCommandEnabled() {
        Config config = Config.getInstance();
        // The command is enabled only when the plugin switch, the inspect command switch and the
        // inspect-interaction switch are all true.
        return config.isPluginEnabled()
                && config.isInspectCommandEnabled()
                && config.isInspectInteractionEnabled();
    }

    @Override
    protected boolean isTargetRequired() {
        return Config.getInstance().isInspectInteractionRequireTargetPlayer();
    }

    @Override
    protected boolean isDistanceCheckEnabled() {
        // Config can turn off the distance check for inspect entirely. getMaxDistance gives the
        // limit for the check and getDistanceBypassPermission gives the name of the permission
        // that bypasses it.
        return Config.getInstance().isInspectInteractionDistanceCheckEnabled();
    }

    @Override
    protected int getMaxDistance() {
        return Config.getInstance().getInspectInteractionMaxDistanceBlocks();
    }

    @Override
    protected String getDistanceBypassPermission() {
        return Config.getInstance().getInspectInteractionDistanceBypassPermission();
    }

    @Override
    protected double getMinBehindAngle() {
        return 0.0; // Inspect doesn't require the player to be behind the target
    }

    @Override
    protected String getTooFarMessage() {
        // The message is formatted with the same configured maximum distance that getMaxDistance
        // returns, so the reply shows the real limit.
        return Lang.get("command.target_too_far_inspect", getMaxDistance());
    }

    @Override
    protected String getNoPlayerNearbyMessage() {
        return Lang.get("inspect.no_player_nearby");
    }

    @Override
    protected ItemContainer buildViewContainer(InventorySections inventory) {
        Config config = Config.getInstance();
        // The flags are passed in the order backpack, storage, hotbar, armor, utility, and each
        // comes from its own inspect-interaction setting.
        return InventoryViewBuilder.buildCombinedContainer(inventory,
                config.isInspectInteractionShowBackpack(),
                config.isInspectInteractionShowStorage(),
                config.isInspectInteractionShowHotbar(),
                config.isInspectInteractionShowArmor(),
                config.isInspectInteractionShowUtility());
    }

    @Override
    protected ItemContainer applyReadOnlyIfNeeded(ItemContainer container) {
        // Inspect is always read-only: the player cannot modify the target's inventory
        return new ReadOnlyItemContainer(container);
    }

    @Override
    protected String getWindowTitle(String targetName) {
        return Lang.get("inspect.title", targetName);
    }

    @Override
    protected String getOpenedMessage(String targetName) {
        return Lang.get("inspect.opened", targetName);
    }
}
