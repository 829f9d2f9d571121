// Stand-in for the game server's plain item container, backed by an array of slots.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.Transaction;

public class SimpleItemContainer extends ItemContainer {
    private final ItemStack[] slots;

    public SimpleItemContainer(short capacity) {
        this.slots = new ItemStack[capacity];
    }

    /** A new container holding the same stacks as the given one. */
    public static SimpleItemContainer copyOf(ItemContainer source) {
        SimpleItemContainer copy = new SimpleItemContainer(source.getCapacity());
        for (short slot = 0; slot < copy.slots.length; slot++) {
            copy.slots[slot] = source.getItemStack(slot);
        }
        return copy;
    }

    @Override
    public short getCapacity() {
        return (short) slots.length;
    }

    @Override
    public ItemStack getItemStack(short slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    @Override
    public Transaction setItemStackForSlot(short slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.length) {
            return Transaction.FAILED;
        }
        slots[slot] = stack;
        return Transaction.SUCCEEDED;
    }
}
