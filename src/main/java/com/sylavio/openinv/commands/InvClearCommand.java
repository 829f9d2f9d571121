/*
 * Clears chosen sections of the sender's own inventory from input such as "invclear hotbar armor".
 * execute runs its checks in a fixed order: help request, enabled flags, player sender, sender
 * context, permission, then zone parsing. At the first failure it returns completedFuture()
 * without clearing anything. The clearing itself is handed to the sender's world through
 * world.execute. clearSelfInventory then looks up the player again, clears the parsed sections
 * through InvClearSections and reports which zones were cleared.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.InventorySections;
import com.sylavio.openinv.lang.Lang;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

public class InvClearCommand extends AbstractOpenInvCommand {

    private final String commandName;
    private final String permissionNode;

    public InvClearCommand(String commandName, String permissionNode, List<String> aliases) {
        super(commandName, "Clear your inventory");
        this.commandName = commandName;
        this.permissionNode = permissionNode;
        // Extra arguments are allowed because the zone names follow the command name as free
        // whitespace-separated tokens, and InvClearSections.parse reads them from the raw input
        // string.
        this.setAllowsExtraArguments(true);
        AliasUtils.applyAliases(this, commandName, aliases);
    }

    @Override
    @Nonnull
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        String input = context.getInputString();
        if (isHelpInput(input)) {
            showUsage(context);
            return completedFuture();
        }

        Config config = Config.getInstance();
        if (!ensurePluginEnabled(context, config.isPluginEnabled() && config.isInvClearCommandEnabled())) {
            return completedFuture();
        }

        if (!ensurePlayer(context)) {
            return completedFuture();
        }

        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        if (!ensurePermission(context, permissionNode)) {
            return completedFuture();
        }

        // Start index 1 skips the first whitespace-separated token. For example, "invclear
        // storage" yields the zone list ["storage"].
        InvClearSections.ParseResult parsed = InvClearSections.parse(input, 1);
        // If there are no tokens after the first one, no zones were given, so usage is shown and
        // nothing is cleared.
        if (!parsed.hasInput()) {
            showUsage(context);
            return completedFuture();
        }

        // Any unknown zone stops the whole command, even when valid zones were also given.
        // "invclear hotbar foo" clears nothing and lists "foo" along with the valid zone names.
        if (!parsed.unknownZones().isEmpty()) {
            sendPrefixed(context, Lang.get("command.invclear.invalid_zones",
                String.join(", ", parsed.unknownZones())));
            sendPrefixed(context, Lang.get("command.invclear.zones",
                InvClearSections.availableZonesString()));
            return completedFuture();
        }

        if (parsed.sections().isEmpty()) {
            showUsage(context);
            return completedFuture();
        }

        // The clearing runs as a task on the sender's world, so execute returns before the
        // inventory is touched.
        senderContext.world.execute(() -> clearSelfInventory(context, senderContext, parsed));
        return completedFuture();
    }

    private void clearSelfInventory(CommandContext context, SenderContext senderContext,
                                    InvClearSections.ParseResult parsed) {
        Player senderPlayer = getSenderPlayer(senderContext);
        // The player is looked up again inside the world task. If the player is no longer
        // available by then, an error is sent and nothing is cleared.
        if (senderPlayer == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        InvClearSections.clearSections(InventorySections.from(senderContext.senderStore, senderContext.senderRef),
            parsed.sections());
        sendPrefixed(context, Lang.get("command.invclear.cleared", getPlayerName(senderContext.senderRef),
            parsed.displayZonesString()));
    }

    private void showUsage(CommandContext context) {
        sendPrefixed(context, Lang.get("command.invclear.usage.self", commandName));
        sendPrefixed(context, Lang.get("command.invclear.zones",
            InvClearSections.availableZonesString()));
    }
}
