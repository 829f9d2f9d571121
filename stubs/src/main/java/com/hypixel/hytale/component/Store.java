// Stand-in for the game server's ECS: holds the components of each entity of one world.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public class Store<ECS> implements ComponentAccessor<ECS> {
    private static final AtomicInteger STORE_INDEX = new AtomicInteger();

    private final ECS externalData;
    private final int storeIndex = STORE_INDEX.getAndIncrement();
    private final Map<Ref<ECS>, Holder<ECS>> entities = new LinkedHashMap<>();
    private int nextIndex;

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public Ref<ECS> addEntity(Holder<ECS> holder) {
        Ref<ECS> ref = new Ref<>(this, nextIndex++);
        entities.put(ref, holder);
        return ref;
    }

    /** Takes the entity out of the store and gives back its components. */
    public Holder<ECS> removeEntity(Ref<ECS> ref) {
        return entities.remove(ref);
    }

    boolean contains(Ref<ECS> ref) {
        return entities.containsKey(ref);
    }

    @Override
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Holder<ECS> holder = entities.get(ref);
        return holder != null ? holder.getComponent(type) : null;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public int getStoreIndex() {
        return storeIndex;
    }

    /**
     * Hands every entity that has the component to the consumer, as one chunk. The store itself
     * stands in for the command buffer.
     */
    public <T> void forEachChunk(ComponentType<ECS, T> type, BiConsumer<ArchetypeChunk<ECS>, Store<ECS>> consumer) {
        List<Ref<ECS>> refs = new ArrayList<>();
        entities.forEach((ref, holder) -> {
            if (holder.components.containsKey(type)) {
                refs.add(ref);
            }
        });
        if (!refs.isEmpty()) {
            consumer.accept(new ArchetypeChunk<>(this, refs), this);
        }
    }
}
