// Stand-in for the game server's player entity: a command sender whose chat goes to the host's output.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.entity.LivingEntity;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.PrintStream;
import java.util.Set;

public class Player extends LivingEntity implements CommandSender {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>("Player");

    private final String name;
    private final Set<String> permissions;
    private final PrintStream chat;
    private final PageManager pageManager = new PageManager();

    public Player(String name, Set<String> permissions, PrintStream chat) {
        this.name = name;
        this.permissions = permissions;
        this.chat = chat;
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public String getName() {
        return name;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** Nothing to mark here: the host saves every player when they leave. */
    public void markNeedsSave() {
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    @Override
    public void sendMessage(Message message) {
        chat.println("[" + name + "] " + message.getRawText());
    }
}
