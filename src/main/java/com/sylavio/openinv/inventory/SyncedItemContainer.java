/*
 * Wraps an item container so that, after the delegate's normal update handling, every successful
 * transaction calls markNeedsSave on the given target player.
 */
package com.sylavio.openinv.inventory;

import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.DelegateItemContainer;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.Transaction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyncedItemContainer extends DelegateItemContainer<ItemContainer> {
    @Nullable
    private final Player targetPlayer;

    public SyncedItemContainer(ItemContainer delegate, @Nullable Player targetPlayer) {
        super(delegate);
        this.targetPlayer = targetPlayer;
    }

    @Override
    protected void sendUpdate(@Nonnull Transaction transaction) {
        super.sendUpdate(transaction);
        // Failed transactions and a null target player skip that call, but the base update always
        // runs first.
        if (transaction.succeeded() && targetPlayer != null) {
            targetPlayer.markNeedsSave();
        }
    }
}
