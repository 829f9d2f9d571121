// Stand-in for the game server's combined container: the slots of its parts, one after another.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.Transaction;

public class CombinedItemContainer extends ItemContainer {
    private final ItemContainer[] containers;

    public CombinedItemContainer(ItemContainer... containers) {
        this.containers = containers;
    }

    @Override
    public short getCapacity() {
        int capacity = 0;
        for (ItemContainer container : containers) {
            capacity += container.getCapacity();
        }
        return (short) capacity;
    }

    @Override
    public ItemStack getItemStack(short slot) {
        for (ItemContainer container : containers) {
            if (slot >= 0 && slot < container.getCapacity()) {
                return container.getItemStack(slot);
            }
            slot -= container.getCapacity();
        }
        return null;
    }

    @Override
    public Transaction setItemStackForSlot(short slot, ItemStack stack) {
        for (ItemContainer container : containers) {
            if (slot >= 0 && slot < container.getCapacity()) {
                return container.setItemStackForSlot(slot, stack);
            }
            slot -= container.getCapacity();
        }
        return Transaction.FAILED;
    }
}
