// Stand-in for the game server's page manager: the windows a player has open.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.Page;
import com.hypixel.hytale.server.core.entity.entities.player.windows.Window;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

public class PageManager {
    private List<Window> windows = List.of();

    /** Opens the page with these windows; the windows open before are closed first. */
    public void setPageWithWindows(Ref<EntityStore> ref, Store<EntityStore> store, Page page,
                                   boolean canCloseThroughInteraction, Window... newWindows) {
        closeWindows();
        windows = List.of(newWindows);
    }

    public List<Window> getWindows() {
        return windows;
    }

    public void closeWindows() {
        List<Window> closing = windows;
        windows = List.of();
        closing.forEach(Window::close);
    }
}
