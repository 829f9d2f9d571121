/*
 * Clears chosen inventory zones of another player, working on the live entity when the player is
 * online and on loaded, then saved, storage data when they are not. execute runs a fixed chain of
 * checks: help, enabled flags, player sender, sender world, help token, permission, then zone
 * parsing. It stops at the first check that fails. An online target is cleared inside a task run
 * by the target's world. An offline target is found by UUID, loaded asynchronously, cleared in a
 * task run by the sender's world, and then saved. The sender's confirmation for the offline path
 * waits for the save to finish.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.lang.Lang;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Admin command that clears selected zones of another player's inventory, online or offline.
 */
public class AdminInvClearCommand extends AbstractOpenInvCommand {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private final RequiredArg<String> targetName;
    private final String commandName;
    private final String permissionNode;

    public AdminInvClearCommand(String commandName, String permission, List<String> aliases) {
        super(commandName, "Clear another player's inventory (admin)");
        this.commandName = commandName;
        this.permissionNode = permission;
        setAllowsExtraArguments(true);
        AliasUtils.applyAliases(this, commandName, aliases);
        // The player name is a required string argument; zone names come from the raw input, which
        // extra arguments are allowed to carry.
        this.targetName = withRequiredArg("player", "Target player name", ArgTypes.STRING);
    }

    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        String input = context.getInputString();
        // Help markers are checked before the enable and permission checks, so usage is shown even
        // when the command is disabled or the sender lacks permission.
        if (isHelpInput(input)) {
            showUsage(context);
            return completedFuture();
        }

        Config config = Config.getInstance();
        if (!ensurePluginEnabled(context, config.isPluginEnabled() && config.isAdminInvClearCommandEnabled())) {
            return completedFuture();
        }

        if (!ensurePlayer(context)) {
            return completedFuture();
        }

        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        String name = targetName.get(context);
        if (isHelpToken(name)) {
            showUsage(context);
            return completedFuture();
        }

        if (!ensurePermission(context, permissionNode)) {
            return completedFuture();
        }

        // Zones are read from the raw input string rather than from declared arguments. An empty
        // zone list, any unknown zone, or a parse that yields no sections each stops the command
        // before a target is looked up.
        InvClearSections.ParseResult parsed = InvClearSections.parse(input, 2);
        if (!parsed.hasInput()) {
            showUsage(context);
            return completedFuture();
        }
        if (!parsed.unknownZones().isEmpty()) {
            // All unrecognized zone names are listed together, followed by the list of valid
            // zones.
            sendPrefixed(context, Lang.get("command.invclear.invalid_zones", String.join(", ", parsed.unknownZones())));
            sendPrefixed(context, Lang.get("command.invclear.zones", InvClearSections.availableZonesString()));
            return completedFuture();
        }
        if (parsed.sections().isEmpty()) {
            showUsage(context);
            return completedFuture();
        }

        // A name that parses as a UUID is first tried as an exact online match and is later reused
        // as the offline UUID, which skips the offline name lookup.
        UUID inputUuid = UuidResolver.tryParseUuid(name);
        TargetContext targetContext = resolveOnlineTarget(inputUuid, name);
        if (targetContext != null) {
            // The clear is scheduled on the target's world and the command's future completes at
            // once, so the sender's message arrives later from that task.
            targetContext.world.execute(() -> clearOnlineInventory(context, targetContext, parsed));
            return completedFuture();
        }

        return clearOfflineInventory(context, senderContext, name, inputUuid, parsed);
    }

    private void clearOnlineInventory(CommandContext context, TargetContext targetContext,
                                      InvClearSections.ParseResult parsed) {
        Player targetPlayer = getTargetPlayer(targetContext);
        if (targetPlayer == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return;
        }

        // The live inventory is changed in place; this path makes no storage save call.
        InvClearSections.clearSections(
                InventorySections.from(targetContext.targetStore, targetContext.targetEntityRef),
                parsed.sections()
        );
        sendPrefixed(context, Lang.get(
                "command.invclear.cleared",
                targetContext.targetRef.getUsername(),
                parsed.displayZonesString()
        ));
    }

    private CompletableFuture<Void> clearOfflineInventory(CommandContext context, SenderContext senderContext,
                                                          String name, @Nullable UUID inputUuid,
                                                          InvClearSections.ParseResult parsed) {
        // An explicit UUID is wrapped in an already-completed future, so both branches continue
        // through the same thenCompose chain.
        CompletableFuture<UUID> uuidFuture = inputUuid != null
                ? CompletableFuture.completedFuture(inputUuid)
                : UuidResolver.resolveOfflineUuid(name);

        return uuidFuture.thenCompose(uuid -> {
            if (uuid == null) {
                sendPrefixed(context, Lang.get("command.player_not_found", name));
                return completedFuture();
            }

            // The loaded holder is handed to the sender's world to be cleared there. Any
            // exceptional completion before that point is reported as "player not found".
            return Universe.get().getPlayerStorage().load(uuid)
                    .thenAccept(holder -> senderContext.world.execute(() ->
                            clearOfflineInventory(context, holder, name, uuid, parsed)))
                    .exceptionally(error -> {
                        sendPrefixed(context, Lang.get("command.player_not_found", name));
                        return null;
                    });
        });
    }

    private void clearOfflineInventory(CommandContext context, Holder<EntityStore> holder, String name,
                                       UUID uuid, InvClearSections.ParseResult parsed) {
        // A null holder or a holder without a Player component is reported the same way as an
        // unknown name.
        if (holder == null) {
            sendPrefixed(context, Lang.get("command.player_not_found", name));
            return;
        }

        Player targetPlayer = holder.getComponent(Player.getComponentType());
        if (targetPlayer == null) {
            sendPrefixed(context, Lang.get("command.player_not_found", name));
            return;
        }

        // Sections are cleared on the loaded copy first; that copy is then written back through
        // savePlayer.
        InvClearSections.clearSections(InventorySections.from(holder), parsed.sections());
        // The sender is told the inventory was cleared only once the save has succeeded.
        savePlayer(uuid, holder).whenComplete((ignored, error) -> {
            if (error != null) {
                LOGGER.atWarning()
                        .withCause(error)
                        .log("Failed to save offline inventory for %s (%s)", name, uuid);
                sendPrefixed(context, Lang.get("command.invclear.save_failed", name));
                return;
            }
            sendPrefixed(context, Lang.get("command.invclear.cleared_offline", name, parsed.displayZonesString()));
        });
    }

    /**
     * Usage is always followed by the valid zone names, the same list printed after an
     * invalid-zone error.
     */
    private void showUsage(CommandContext context) {
        sendPrefixed(context, Lang.get("command.invclear.usage", commandName));
        sendPrefixed(context, Lang.get("command.invclear.zones", InvClearSections.availableZonesString()));
    }
}
