/*
 * Configures the admin variant of the NPC inventory command through hooks of
 * AbstractNpcInvCommand. It depends only on its own command switch and reports NPC interaction as
 * always enabled. It uses the "npcinvadmin" language prefix and shows all five inventory sections,
 * ignoring the per-section settings that NpcInvCommand reads.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.inventory.InventoryViewBuilder;

import java.util.List;

public class NpcAdminInvCommand extends AbstractNpcInvCommand {

    public NpcAdminInvCommand(String commandName, String permissionNode, List<String> aliases) {
        super(commandName, "Open nearest NPC inventory or by name (admin)", permissionNode, aliases);
    }

    @Override
    protected boolean isCommandEnabled(Config config) {
        return config.isNpcAdminCommandEnabled();
    }

    @Override
    protected boolean isNpcInteractionEnabled(Config config) {
        return true;
    }

    @Override
    protected String getLangPrefix() {
        return "npcinvadmin";
    }

    @Override
    protected ItemContainer buildNpcViewContainer(Config config, Store<EntityStore> store, Ref<EntityStore> entityRef) {
        // The five true arguments turn on backpack, storage, hotbar, armor and utility in that
        // order, the same positions NpcInvCommand fills from config.
        return InventoryViewBuilder.buildCombinedContainer(
                InventorySections.from(store, entityRef),
                true, true, true, true, true
        );
    }
}
