/*
 * Captures the five item containers of one entity (backpack, storage, hotbar, armor, utility) as
 * an immutable set of references. It can be built from a live entity through a ComponentAccessor
 * and Ref, from a Holder, or from containers already in hand via of(). Each section is looked up
 * by its InventoryComponent type and stays null when the entity lacks that component, so every
 * consumer must null-check the accessors.
 */
package com.sylavio.openinv.inventory;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

public final class InventorySections {
    /**
     * Each field holds the container returned by that component's getInventory(), or null when the
     * component was absent; all five are final and set once in the constructor.
     */
    @Nullable private final ItemContainer backpack;
    @Nullable private final ItemContainer storage;
    @Nullable private final ItemContainer hotbar;
    @Nullable private final ItemContainer armor;
    @Nullable private final ItemContainer utility;

    /**
     * Private, so instances come only from the from() and of() factories.
     */
    private InventorySections(
            @Nullable ItemContainer backpack,
            @Nullable ItemContainer storage,
            @Nullable ItemContainer hotbar,
            @Nullable ItemContainer armor,
            @Nullable ItemContainer utility) {
        this.backpack = backpack;
        this.storage = storage;
        this.hotbar = hotbar;
        this.armor = armor;
        this.utility = utility;
    }

    /**
     * Reads from the store that the entity ref points into; the five lookups are independent, so a
     * missing component nulls only its own section.
     */
    public static InventorySections from(
            ComponentAccessor<EntityStore> store,
            Ref<EntityStore> entityRef) {
        return new InventorySections(
                getContainer(store, entityRef, InventoryComponent.Backpack.getComponentType()),
                getContainer(store, entityRef, InventoryComponent.Storage.getComponentType()),
                getContainer(store, entityRef, InventoryComponent.Hotbar.getComponentType()),
                getContainer(store, entityRef, InventoryComponent.Armor.getComponentType()),
                getContainer(store, entityRef, InventoryComponent.Utility.getComponentType()));
    }

    /**
     * Same lookup as the store-based factory, but reads the components carried by a Holder instead
     * of going through an entity ref.
     */
    public static InventorySections from(Holder<EntityStore> holder) {
        return new InventorySections(
                getContainer(holder, InventoryComponent.Backpack.getComponentType()),
                getContainer(holder, InventoryComponent.Storage.getComponentType()),
                getContainer(holder, InventoryComponent.Hotbar.getComponentType()),
                getContainer(holder, InventoryComponent.Armor.getComponentType()),
                getContainer(holder, InventoryComponent.Utility.getComponentType()));
    }

    /**
     * Takes containers the caller already has without any component lookup; null arguments are
     * kept as missing sections.
     */
    public static InventorySections of(
            @Nullable ItemContainer backpack,
            @Nullable ItemContainer storage,
            @Nullable ItemContainer hotbar,
            @Nullable ItemContainer armor,
            @Nullable ItemContainer utility) {
        return new InventorySections(backpack, storage, hotbar, armor, utility);
    }

    @Nullable
    private static <T extends InventoryComponent>
    ItemContainer getContainer(
            ComponentAccessor<EntityStore> store,
            Ref<EntityStore> entityRef,
            ComponentType<EntityStore, T> componentType) {
        // A null component means the entity has no such section, so null is passed on instead of
        // calling getInventory on it.
        T component = store.getComponent(entityRef, componentType);
        return component != null ? component.getInventory() : null;
    }

    @Nullable
    private static <T extends InventoryComponent>
    ItemContainer getContainer(
            Holder<EntityStore> holder,
            ComponentType<EntityStore, T> componentType) {
        T component = holder.getComponent(componentType);
        return component != null ? component.getInventory() : null;
    }

    @Nullable
    public ItemContainer backpack() {
        return backpack;
    }

    @Nullable
    public ItemContainer storage() {
        return storage;
    }

    @Nullable
    public ItemContainer hotbar() {
        return hotbar;
    }

    @Nullable
    public ItemContainer armor() {
        return armor;
    }

    @Nullable
    public ItemContainer utility() {
        return utility;
    }
}
