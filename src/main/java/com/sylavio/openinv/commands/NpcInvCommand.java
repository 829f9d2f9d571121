/*
 * Configures the player-facing NPC inventory command through hooks of AbstractNpcInvCommand,
 * reading every setting from the Config it is given. It overrides more hooks than the admin
 * variant: a section check, a target requirement, a read-only rule, a distance check with its
 * limit and message key, allowed NPC namespaces, and per-section visibility flags. Both the
 * read-only rule and the distance check can be skipped by a sender who holds a configured
 * permission.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;

import java.util.List;

import javax.annotation.Nullable;

public class NpcInvCommand extends AbstractNpcInvCommand {

    public NpcInvCommand(String commandName, String permissionNode, List<String> aliases) {
        super(commandName, "Open nearest NPC inventory or by name", permissionNode, aliases);
    }

    @Override
    protected boolean isCommandEnabled(Config config) {
        return config.isNpcInvCommandEnabled();
    }

    @Override
    protected boolean hasSectionsEnabled(Config config) {
        return config.hasNpcInvSectionsEnabled();
    }

    @Override
    protected boolean isTargetRequired(Config config) {
        return config.isNpcInvRequireTargetNpc();
    }

    @Override
    protected boolean isReadOnly(CommandContext context, Config config) {
        // When blocking is off, the view is never read-only. When blocking is on, the view is
        // read-only unless a permission is configured and the sender holds it. A null or blank
        // permission name means no sender is exempt.
        if (!config.isNpcInvBlockingWhenInventoryOpen()) {
            return false;
        }
        String permission = config.getNpcInvBlockingInteractionPermission();
        return permission == null || permission.isBlank() || !context.sender().hasPermission(permission);
    }

    @Override
    protected boolean isDistanceCheckEnabled(CommandContext context, Config config) {
        // This follows the same pattern as isReadOnly. A null or blank bypass permission keeps the
        // check on for every sender, while a configured one lets its holders skip the check.
        if (!config.isNpcInvDistanceCheckEnabled()) {
            return false;
        }
        String permission = config.getNpcInvDistanceBypassPermission();
        return permission == null || permission.isBlank() || !context.sender().hasPermission(permission);
    }

    @Override
    protected int getMaxDistanceBlocks(Config config) {
        return config.getNpcInvMaxDistanceBlocks();
    }

    @Override
    @Nullable
    protected String getTooFarLangKey() {
        return "command.target_too_far_npcinv";
    }

    @Override
    protected String getLangPrefix() {
        return "npcinv";
    }

    @Override
    protected List<String> getAllowedNpcNamespaces(Config config) {
        // The list of allowed NPC namespaces is passed through from config unchanged.
        return config.getNpcInvAllowedNamespaces();
    }

    @Override
    protected ItemContainer buildNpcViewContainer(Config config, Store<EntityStore> store, Ref<EntityStore> entityRef) {
        return InventoryViewBuilder.buildCombinedContainer(
                InventorySections.from(store, entityRef),
                config.isNpcInvShowBackpack(),
                config.isNpcInvShowStorage(),
                config.isNpcInvShowHotbar(),
                config.isNpcInvShowArmor(),
                config.isNpcInvShowUtility()
        );
    }
}
