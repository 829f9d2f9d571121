// Stand-in for the game server's inventory components: one per inventory section of an entity.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class InventoryComponent {
    private final ItemContainer inventory;

    protected InventoryComponent(ItemContainer inventory) {
        this.inventory = inventory;
    }

    public ItemContainer getInventory() {
        return inventory;
    }

    public static class Backpack extends InventoryComponent {
        private static final ComponentType<EntityStore, Backpack> TYPE = new ComponentType<>("Backpack");

        public Backpack(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Backpack> getComponentType() {
            return TYPE;
        }
    }

    public static class Storage extends InventoryComponent {
        private static final ComponentType<EntityStore, Storage> TYPE = new ComponentType<>("Storage");

        public Storage(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Storage> getComponentType() {
            return TYPE;
        }
    }

    public static class Hotbar extends InventoryComponent {
        private static final ComponentType<EntityStore, Hotbar> TYPE = new ComponentType<>("Hotbar");

        public Hotbar(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Hotbar> getComponentType() {
            return TYPE;
        }
    }

    public static class Armor extends InventoryComponent {
        private static final ComponentType<EntityStore, Armor> TYPE = new ComponentType<>("Armor");

        public Armor(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Armor> getComponentType() {
            return TYPE;
        }
    }

    public static class Utility extends InventoryComponent {
        private static final ComponentType<EntityStore, Utility> TYPE = new ComponentType<>("Utility");

        public Utility(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Utility> getComponentType() {
            return TYPE;
        }
    }
}
