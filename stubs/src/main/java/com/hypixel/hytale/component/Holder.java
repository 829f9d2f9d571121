// Stand-in for the game server's ECS: the components of one entity outside any store.
package com.hypixel.hytale.component;

import java.util.LinkedHashMap;
import java.util.Map;

public class Holder<ECS> {
    final Map<ComponentType<ECS, ?>, Object> components = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<ECS, T> type) {
        return (T) components.get(type);
    }

    public <T> void addComponent(ComponentType<ECS, T> type, T component) {
        components.put(type, component);
    }
}
