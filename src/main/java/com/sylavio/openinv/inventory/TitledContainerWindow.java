/*
 * Container window that adds a title property to the JSON data that ContainerWindow already builds
 * for the window.
 */
package com.sylavio.openinv.inventory;

import com.google.gson.JsonObject;
import com.hypixel.hytale.server.core.entity.entities.player.windows.ContainerWindow;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public class TitledContainerWindow extends ContainerWindow {
    private final String title;

    public TitledContainerWindow(ItemContainer itemContainer, String title) {
        super(itemContainer);
        this.title = title;
    }

    @Override
    public JsonObject getData() {
        JsonObject data = super.getData();

        // A null or blank title leaves the base data as it is instead of sending an empty title.
        if (this.title != null && !this.title.isBlank()) {
            data.addProperty("title", this.title);
        }

        return data;
    }
}
