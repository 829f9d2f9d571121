// Stand-in for the game server's delegating container: forwards to another container, lets
// subclasses refuse changes through the cant... hooks and hear of each change through sendUpdate.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.Transaction;

public class DelegateItemContainer<T extends ItemContainer> extends ItemContainer {
    private final T delegate;

    public DelegateItemContainer(T delegate) {
        this.delegate = delegate;
    }

    @Override
    public short getCapacity() {
        return delegate.getCapacity();
    }

    @Override
    public ItemStack getItemStack(short slot) {
        return delegate.getItemStack(slot);
    }

    @Override
    public Transaction setItemStackForSlot(short slot, ItemStack stack) {
        ItemStack current = delegate.getItemStack(slot);
        if ((current != null && cantRemoveFromSlot(slot)) || (stack != null && cantAddToSlot(slot, stack, current))) {
            return Transaction.FAILED;
        }
        Transaction transaction = delegate.setItemStackForSlot(slot, stack);
        sendUpdate(transaction);
        return transaction;
    }

    protected boolean cantAddToSlot(short slot, ItemStack stack, ItemStack slotStack) {
        return false;
    }

    protected boolean cantRemoveFromSlot(short slot) {
        return false;
    }

    protected void sendUpdate(Transaction transaction) {
    }
}
