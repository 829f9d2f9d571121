package com.sylavio.openinv.inventory;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.DelegateItemContainer;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

/**
 * ItemContainer decorator that prevents any modifications.
 *
 * <p>Used for read-only viewing mode where players can inspect another player's
 * inventory but cannot modify items. All add, remove, drop and move operations are blocked.</p>
 */
public class ReadOnlyItemContainer extends DelegateItemContainer<ItemContainer> {

    /**
     * Creates a read-only wrapper around the specified container.
     *
     * @param container The container to wrap
     */
    public ReadOnlyItemContainer(final ItemContainer container) {
        super(container);
    }

    /**
     * Prevents adding items to any slot.
     *
     * @return Always {@code true} to block the operation
     */
    protected boolean cantAddToSlot(final short slot, final ItemStack stack, final ItemStack slotStack) {
        // In every hook below, returning true means the action is refused. The wrapped container
        // keeps its items, and they are still visible through the delegate.
        return true;
    }

    /**
     * Prevents removing items from any slot.
     *
     * @return Always {@code true} to block the operation
     */
    protected boolean cantRemoveFromSlot(final short slot) {
        // Refused for every slot, whatever it holds.
        return true;
    }

    /**
     * Prevents dropping items from any slot.
     *
     * @return Always {@code true} to block the operation
     */
    protected boolean cantDropFromSlot(final short slot) {
        // Refused for every slot, including empty ones.
        return true;
    }

    /**
     * Prevents moving items.
     *
     * @return Always {@code true} to block the operation
     */
    protected boolean cantMoveToSlot(final ItemContainer fromContainer, final short fromSlot) {
        // Refused no matter which container or slot the move comes from.
        return true;
    }
}
