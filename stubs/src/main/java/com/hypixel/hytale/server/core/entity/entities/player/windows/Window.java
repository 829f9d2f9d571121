// Stand-in for the game server's window base class.
package com.hypixel.hytale.server.core.entity.entities.player.windows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class Window {
    private final List<Consumer<WindowCloseEvent>> closeListeners = new ArrayList<>();

    public void registerCloseEvent(Consumer<WindowCloseEvent> listener) {
        closeListeners.add(listener);
    }

    public void close() {
        WindowCloseEvent event = new WindowCloseEvent();
        closeListeners.forEach(listener -> listener.accept(event));
    }

    public static class WindowCloseEvent {
    }
}
