/*
 * Merges the inventory sections a caller chose to show into one container. Sections are visited in
 * a fixed order (backpack, storage, hotbar, armor, utility), and any that are unselected, null or
 * without capacity are skipped. The remaining ones go as an array to a factory, which is
 * CombinedItemContainer's constructor by default. Null comes back when the inputs are null or no
 * section remains, so callers must handle that.
 */
package com.sylavio.openinv.inventory;

import com.hypixel.hytale.server.core.inventory.container.CombinedItemContainer;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class InventoryViewBuilder {
    private InventoryViewBuilder() {
    }

    public static ItemContainer buildCombinedContainer(
            InventorySections inventory,
            boolean showBackpack,
            boolean showStorage,
            boolean showHotbar,
            boolean showArmor,
            boolean showUtility) {
        return buildCombinedContainer(
                inventory,
                showBackpack,
                showStorage,
                showHotbar,
                showArmor,
                showUtility,
                CombinedItemContainer::new);
    }

    public static ItemContainer buildCombinedContainer(
            InventorySections inventory,
            boolean showBackpack,
            boolean showStorage,
            boolean showHotbar,
            boolean showArmor,
            boolean showUtility,
            Function<ItemContainer[], ItemContainer> containerFactory) {
        if (inventory == null || containerFactory == null) {
            return null;
        }

        // Five is the most sections there can be. Example: with only hotbar and armor shown and
        // armor at capacity zero, the factory receives a one-element array holding the hotbar.
        List<ItemContainer> containers = new ArrayList<>(5);
        if (showBackpack) {
            addContainerIfUsable(containers, inventory.backpack());
        }
        if (showStorage) {
            addContainerIfUsable(containers, inventory.storage());
        }
        if (showHotbar) {
            addContainerIfUsable(containers, inventory.hotbar());
        }
        if (showArmor) {
            addContainerIfUsable(containers, inventory.armor());
        }
        if (showUtility) {
            addContainerIfUsable(containers, inventory.utility());
        }

        if (containers.isEmpty()) {
            return null;
        }

        return containerFactory.apply(containers.toArray(ItemContainer[]::new));
    }

    private static void addContainerIfUsable(List<ItemContainer> containers, ItemContainer container) {
        // Containers with zero or negative capacity are dropped, so an empty section never becomes
        // part of the combined view.
        if (container == null || container.getCapacity() <= 0) {
            return;
        }
        containers.add(container);
    }
}
