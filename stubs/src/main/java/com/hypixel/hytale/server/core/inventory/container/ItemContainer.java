// Stand-in for the game server's item container: numbered slots that hold item stacks.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.Transaction;

public abstract class ItemContainer {

    public abstract short getCapacity();

    /** The stack in the slot, or null when the slot is empty or out of range. */
    public abstract ItemStack getItemStack(short slot);

    /** Puts the stack (null empties the slot) into the slot. */
    public abstract Transaction setItemStackForSlot(short slot, ItemStack stack);

    public Transaction removeItemStackFromSlot(short slot) {
        return setItemStackForSlot(slot, null);
    }

    public Transaction clear() {
        boolean succeeded = true;
        for (short slot = 0; slot < getCapacity(); slot++) {
            if (getItemStack(slot) != null) {
                succeeded &= removeItemStackFromSlot(slot).succeeded();
            }
        }
        return succeeded ? Transaction.SUCCEEDED : Transaction.FAILED;
    }
}
