// Stand-in for the game server's command base class.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractCommand {
    private final String name;
    private final List<String> aliases = new ArrayList<>();
    final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
    String permission;
    boolean allowsExtraArguments;

    protected AbstractCommand(String name, String description) {
        this.name = name;
    }

    protected abstract CompletableFuture<Void> execute(CommandContext context);

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return Collections.unmodifiableList(aliases);
    }

    /** The framework refuses senders without this node before the command runs. */
    public void requirePermission(String node) {
        this.permission = node;
    }

    public void requireNoPermission() {
        this.permission = null;
    }

    public void addAliases(String... names) {
        aliases.addAll(List.of(names));
    }

    public void setAllowsExtraArguments(boolean allowsExtraArguments) {
        this.allowsExtraArguments = allowsExtraArguments;
    }

    public <T> RequiredArg<T> withRequiredArg(String argName, String argDescription, ArgumentType<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(argName, argDescription, type);
        requiredArgs.add(arg);
        return arg;
    }

    String usage() {
        StringBuilder usage = new StringBuilder("/").append(name);
        requiredArgs.forEach(arg -> usage.append(" <").append(arg.getName()).append('>'));
        return usage.toString();
    }
}
