// Stand-in for the game server's player storage: keeps a copy of each saved player, so a load gives
// a fresh holder and only a save changes what is stored.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class PlayerStorage {
    private final Map<UUID, Holder<EntityStore>> saved = new HashMap<>();

    /** Completes with null when nothing is stored for the UUID. */
    public CompletableFuture<Holder<EntityStore>> load(UUID uuid) {
        Holder<EntityStore> stored = saved.get(uuid);
        return CompletableFuture.completedFuture(stored != null ? copy(stored) : null);
    }

    public CompletableFuture<Void> save(UUID uuid, Holder<EntityStore> holder, boolean flush) {
        saved.put(uuid, copy(holder));
        return CompletableFuture.completedFuture(null);
    }

    /** The player and the inventory sections; nothing that ties it to a world. */
    private static Holder<EntityStore> copy(Holder<EntityStore> source) {
        Holder<EntityStore> copy = new Holder<>();
        Player player = source.getComponent(Player.getComponentType());
        if (player != null) {
            copy.addComponent(Player.getComponentType(), new Player(player.getName(), Set.of(), System.out));
        }
        copySection(source, copy, InventoryComponent.Backpack.getComponentType(), InventoryComponent.Backpack::new);
        copySection(source, copy, InventoryComponent.Storage.getComponentType(), InventoryComponent.Storage::new);
        copySection(source, copy, InventoryComponent.Hotbar.getComponentType(), InventoryComponent.Hotbar::new);
        copySection(source, copy, InventoryComponent.Armor.getComponentType(), InventoryComponent.Armor::new);
        copySection(source, copy, InventoryComponent.Utility.getComponentType(), InventoryComponent.Utility::new);
        return copy;
    }

    private static <T extends InventoryComponent> void copySection(Holder<EntityStore> source, Holder<EntityStore> target,
            ComponentType<EntityStore, T> type, Function<ItemContainer, T> factory) {
        T section = source.getComponent(type);
        if (section != null) {
            target.addComponent(type, factory.apply(SimpleItemContainer.copyOf(section.getInventory())));
        }
    }
}
