// Stand-in for the game server's ECS: identifies one kind of component.
package com.hypixel.hytale.component;

public final class ComponentType<ECS, T> {
    private final String name;

    public ComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
