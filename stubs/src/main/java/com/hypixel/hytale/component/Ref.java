// Stand-in for the game server's ECS: a reference to an entity in a store.
package com.hypixel.hytale.component;

public final class Ref<ECS> {
    private final Store<ECS> store;
    private final int index;

    Ref(Store<ECS> store, int index) {
        this.store = store;
        this.index = index;
    }

    /** False once the entity has been removed from its store. */
    public boolean isValid() {
        return store.contains(this);
    }

    public Store<ECS> getStore() {
        return store;
    }

    public int getIndex() {
        return index;
    }
}
