/*
 * Configures a nearest-player command that opens a view of the target's backpack by overriding
 * hooks of AbstractNearbyPlayerCommand with values from Config and text from Lang. Each hook calls
 * Config.getInstance() afresh on every call instead of keeping a copy. The target must have a
 * backpack with a capacity above zero. The combined view then shows whichever sections the
 * backpack-interaction settings allow, and it is wrapped read-only when that setting is on.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;
import com.sylavio.openinv.inventory.ReadOnlyItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.List;

public class BackpackCommand extends AbstractNearbyPlayerCommand {

    public BackpackCommand(String commandName, String permissionNode, List<String> aliases) {
        super(commandName, "Open nearest player's backpack (from behind)", permissionNode, aliases);
    }

    @Override
    protected boolean isCommandEnabled() {
        // The command is enabled only when all three flags are true: the plugin switch, the
        // backpack command switch and the backpack-interaction switch. Any one of them being false
        // disables it.
        Config config = Config.getInstance();
        return config.isPluginEnabled()
                && config.isBackpackCommandEnabled()
                && config.isBackpackInteractionEnabled();
    }

    @Override
    protected boolean isTargetRequired() {
        return Config.getInstance().isBackpackInteractionRequireTargetPlayer();
    }

    @Override
    protected int getMaxDistance() {
        return Config.getInstance().getBackpackInteractionMaxDistanceBlocks();
    }

    @Override
    protected double getMinBehindAngle() {
        // InspectCommand returns 0.0 here, but this command reads the minimum angle behind the
        // target from config.
        return Config.getInstance().getBackpackInteractionMinBehindAngleDegrees();
    }

    @Override
    protected String getTooFarMessage() {
        // The message is formatted with the same getMaxDistance value used as the limit, so the
        // number shown matches the configured distance.
        return Lang.get("command.target_too_far_backpack", getMaxDistance());
    }

    @Override
    protected String getNoPlayerNearbyMessage() {
        return Lang.get("backpack.no_player_nearby");
    }

    @Override
    protected boolean validateTarget(CommandContext context, Player targetPlayer, String targetName,
                                      InventorySections inventory) {
        ItemContainer backpack = inventory.backpack();
        // A null backpack and a backpack with a capacity of zero or less are treated the same way:
        // the sender gets the no-backpack message and false is returned.
        if (backpack == null || backpack.getCapacity() <= 0) {
            sendPrefixed(context, Lang.get("backpack.no_backpack", targetName));
            return false;
        }
        return true;
    }

    @Override
    protected ItemContainer buildViewContainer(InventorySections inventory) {
        Config config = Config.getInstance();
        return InventoryViewBuilder.buildCombinedContainer(inventory,
                config.isBackpackInteractionShowBackpack(),
                config.isBackpackInteractionShowStorage(),
                config.isBackpackInteractionShowHotbar(),
                config.isBackpackInteractionShowArmor(),
                config.isBackpackInteractionShowUtility());
    }

    @Override
    protected ItemContainer applyReadOnlyIfNeeded(ItemContainer container) {
        // When the read-only setting is on, the combined view is wrapped in ReadOnlyItemContainer.
        // Otherwise the same container is returned unwrapped.
        if (Config.getInstance().isBackpackInteractionReadOnly()) {
            return new ReadOnlyItemContainer(container);
        }
        return container;
    }

    @Override
    protected String getWindowTitle(String targetName) {
        return Lang.get("backpack.title", targetName);
    }

    @Override
    protected String getOpenedMessage(String targetName) {
        return Lang.get("backpack.opened", targetName);
    }
}
