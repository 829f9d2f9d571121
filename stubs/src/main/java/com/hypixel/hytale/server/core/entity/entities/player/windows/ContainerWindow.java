// Stand-in for the game server's container window: shows an item container.
package com.hypixel.hytale.server.core.entity.entities.player.windows;

import com.google.gson.JsonObject;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public class ContainerWindow extends Window {
    private final ItemContainer itemContainer;

    public ContainerWindow(ItemContainer itemContainer) {
        this.itemContainer = itemContainer;
    }

    public ItemContainer getItemContainer() {
        return itemContainer;
    }

    /** The data sent to the client with the window. */
    public JsonObject getData() {
        JsonObject data = new JsonObject();
        data.addProperty("capacity", itemContainer.getCapacity());
        return data;
    }
}
