// Stand-in for the game server's item stack: an item id and a quantity.
package com.hypixel.hytale.server.core.inventory;

public final class ItemStack {
    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return itemId + " x" + quantity;
    }
}
