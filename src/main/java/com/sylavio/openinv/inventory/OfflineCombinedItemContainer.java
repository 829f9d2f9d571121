package com.sylavio.openinv.inventory;

import com.hypixel.hytale.server.core.inventory.container.CombinedItemContainer;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

/**
 * Combined view over the sections of a player loaded from storage. Edits go straight into the
 * loaded holder's own section containers, so saving that holder when the window closes stores
 * them. No live player is behind it, so nothing is synced or marked for saving.
 */
public class OfflineCombinedItemContainer extends CombinedItemContainer {

    public OfflineCombinedItemContainer(ItemContainer... containers) {
        super(containers);
    }
}
