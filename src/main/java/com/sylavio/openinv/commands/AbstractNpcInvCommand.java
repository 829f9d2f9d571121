/*
 * Finds a target NPC for the sending player and opens a window onto an item container that a
 * subclass builds from that NPC. execute runs its config, player and permission checks on the
 * calling thread and reads an optional trailing NPC name, then hands the rest to executeOnWorld on
 * the sender's world. There, either a nearest-NPC search or a scored name search walks entity
 * chunks that carry the NPC marker or NPC entity components, skipping NPCs outside the allowed
 * namespaces, and a distance policy then decides whether the match is close enough. The built
 * container is wrapped in SyncedItemContainer, and also in ReadOnlyItemContainer when read-only
 * mode applies, then opened with a language-keyed title and confirmation. Subclasses supply the
 * language prefix, the enable flag and the container, and may override hooks for target
 * requirement, read-only mode, distance limits and namespace filtering.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.Entity;
import com.hypixel.hytale.server.core.entity.LivingEntity;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.component.NPCMarkerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.PersistentDisplayName;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;
import com.sylavio.openinv.config.Config;
import com.sylavio.openinv.inventory.ReadOnlyItemContainer;
import com.sylavio.openinv.inventory.SyncedItemContainer;
import com.sylavio.openinv.lang.Lang;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

/**
 * Shared command flow for opening a view of the nearest or a named NPC.
 */
public abstract class AbstractNpcInvCommand extends AbstractOpenInvCommand {
    /**
     * Permission the sender must hold, checked after the player check and before any target
     * lookup.
     */
    private final String permissionNode;

    protected AbstractNpcInvCommand(String commandName, String description, String permission, List<String> aliases) {
        super(commandName, description);
        this.permissionNode = permission;
        // Extra arguments are allowed because the NPC name can span several words;
        // getTrailingNpcName reads them from the raw input string rather than from declared
        // arguments.
        setAllowsExtraArguments(true);
        AliasUtils.applyAliases(this, commandName, aliases);
    }

    /**
     * Each failed gate returns an already-completed future, so the command never waits on the
     * world task. The order is fixed: plugin, command, NPC interaction and section flags, then
     * player, permission and sender context, and only then parsing of the name.
     */
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        Config config = Config.getInstance();
        if (!ensurePluginEnabled(context, config.isPluginEnabled())) {
            return completedFuture();
        }

        if (!isCommandEnabled(config)) {
            return completedFuture();
        }
        if (!isNpcInteractionEnabled(config)) {
            return completedFuture();
        }
        if (!hasSectionsEnabled(config)) {
            return completedFuture();
        }

        if (!ensurePlayer(context)) {
            return completedFuture();
        }

        if (!ensurePermission(context, permissionNode)) {
            return completedFuture();
        }

        SenderContext senderContext = resolveSenderContext(context);
        if (senderContext == null) {
            return completedFuture();
        }

        // The help token is checked before the target-required rule, so asking for usage works
        // even on commands that demand a name.
        String targetName = getTrailingNpcName(context);
        if (targetName != null && isHelpToken(targetName)) {
            sendPrefixed(context, Lang.get(getUsageLangKey(), this.getName()));
            return completedFuture();
        }
        // A blank name counts as missing, so "cmd   " fails here when the subclass requires a
        // target.
        if (isTargetRequired(config) && (targetName == null || targetName.isBlank())) {
            sendPrefixed(context, Lang.get("command.target_required_npc"));
            return completedFuture();
        }

        // Entity lookups, distance checks and window opening are deferred to the sender's world
        // executor. The returned future completes at once and does not track this task.
        senderContext.world.execute(() -> executeOnWorld(context, senderContext, config, targetName));
        return completedFuture();
    }

    /**
     * Runs on the world. It resolves the sender's player and position, picks a target, checks
     * distance, builds and wraps the container, and opens the window. Each failure sends one
     * prefixed message and stops.
     */
    private void executeOnWorld(CommandContext context, SenderContext senderContext, Config config, @Nullable String targetName) {
        Player senderPlayer = getSenderPlayer(senderContext);
        if (senderPlayer == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        TransformComponent senderTransform = senderContext.senderStore.getComponent(senderContext.senderRef, TransformComponent.getComponentType());
        if (senderTransform == null) {
            sendPrefixed(context, Lang.get("command.error_sender"));
            return;
        }

        DistancePolicy distancePolicy = buildDistancePolicy(context, config);
        // Only the nearest search limits distance while scanning; the named search scans at any
        // range, and the check below applies the limit afterward.
        double maxDistanceSquaredForNearest = distancePolicy.isUnlimited() ? Double.MAX_VALUE : distancePolicy.maxDistanceSquared;
        Set<String> allowedNamespaces = normalizeAllowedNamespaces(getAllowedNpcNamespaces(config));

        // A missing or blank name selects the nearest allowed NPC; otherwise the highest-scoring
        // name match wins, with ties going to the closer NPC.
        NpcMatch target = (targetName == null || targetName.isBlank())
                ? findNearestNpc(senderContext.senderStore, senderTransform, maxDistanceSquaredForNearest, allowedNamespaces)
                : findNamedNpc(senderContext.senderStore, senderTransform, targetName, allowedNamespaces);

        if (target == null) {
            sendPrefixed(context, (targetName == null || targetName.isBlank())
                    ? Lang.get(getNoNpcNearbyLangKey())
                    : Lang.get(getNoNpcNamedLangKey(), targetName));
            return;
        }
        // For a named target this can reject the best-scoring match even when a lower-scoring NPC
        // is in range, because only one match is kept. An empty or null too-far key falls back to
        // the generic unavailable message.
        if (!distancePolicy.isUnlimited() && target.distanceSquared > distancePolicy.maxDistanceSquared) {
            String tooFarLangKey = getTooFarLangKey();
            if (tooFarLangKey != null && !tooFarLangKey.isBlank()) {
                sendPrefixed(context, Lang.get(tooFarLangKey, distancePolicy.maxDistanceBlocks));
            } else {
                sendPrefixed(context, Lang.get("command.target_unavailable"));
            }
            return;
        }

        // The container is built from the target's own store, which comes from its ref rather than
        // from the sender's store.
        ItemContainer viewContainer = buildNpcViewContainer(config, target.targetRef.getStore(), target.targetRef);
        if (viewContainer == null) {
            sendPrefixed(context, Lang.get("command.target_unavailable"));
            return;
        }
        // The read-only wrapper goes on last, so it is the outermost layer around the synced
        // container.
        viewContainer = new SyncedItemContainer(viewContainer, null);
        if (isReadOnly(context, config)) {
            viewContainer = new ReadOnlyItemContainer(viewContainer);
        }

        openWindow(senderPlayer, senderContext, viewContainer, Lang.get(getTitleLangKey(), target.displayName));
        sendPrefixed(context, Lang.get(getOpenedLangKey(), target.displayName));
    }

    /**
     * Returns the container to show for the target, or null when nothing can be shown; null makes
     * the command reply that the target is unavailable.
     */
    @Nullable
    protected abstract ItemContainer buildNpcViewContainer(Config config, Store<EntityStore> store, Ref<EntityStore> targetRef);

    protected abstract boolean isCommandEnabled(Config config);

    /**
     * Hook defaults follow. Subclasses override these to gate the command, require a name, force
     * read-only views, limit distance or filter namespaces.
     */
    protected boolean isNpcInteractionEnabled(Config config) {
        return config.isNpcInteractionEnabled();
    }

    protected boolean hasSectionsEnabled(Config config) {
        return true;
    }

    protected boolean isTargetRequired(Config config) {
        return false;
    }

    protected boolean isReadOnly(CommandContext context, Config config) {
        return false;
    }

    protected boolean isDistanceCheckEnabled(CommandContext context, Config config) {
        return false;
    }

    /**
     * Any value of zero or less means no distance limit; see buildDistancePolicy.
     */
    protected int getMaxDistanceBlocks(Config config) {
        return 0;
    }

    /**
     * An empty list disables namespace filtering, so every NPC found is allowed.
     */
    protected List<String> getAllowedNpcNamespaces(Config config) {
        return List.of();
    }

    /**
     * Language key for the too-far message, formatted with the limit in blocks. Null or blank uses
     * command.target_unavailable instead.
     */
    @Nullable
    protected String getTooFarLangKey() {
        return null;
    }

    /**
     * Each key builds on getLangPrefix; for a prefix "x" this yields "x.usage", and the getters
     * below add their own suffixes the same way.
     */
    protected String getUsageLangKey() {
        return getLangPrefix() + ".usage";
    }

    protected String getNoNpcNearbyLangKey() {
        return getLangPrefix() + ".no_npc_nearby";
    }

    protected String getNoNpcNamedLangKey() {
        return getLangPrefix() + ".no_npc_named";
    }

    protected String getOpenedLangKey() {
        return getLangPrefix() + ".opened";
    }

    protected String getTitleLangKey() {
        return getLangPrefix() + ".title";
    }

    protected abstract String getLangPrefix();

    /**
     * Distance is limited only when the hook enables it and the configured maximum is positive;
     * for example, a maximum of 0 with the check enabled still yields an unlimited policy.
     */
    private DistancePolicy buildDistancePolicy(CommandContext context, Config config) {
        if (!isDistanceCheckEnabled(context, config)) {
            return DistancePolicy.unlimited();
        }
        int maxDistance = getMaxDistanceBlocks(config);
        if (maxDistance <= 0) {
            return DistancePolicy.unlimited();
        }
        return DistancePolicy.limited(maxDistance);
    }

    /**
     * Returns the closest allowed NPC within maxDistanceSquared, or null. Each chunk reports its
     * own closest candidate, and the strictly closer of that and the running best is kept.
     */
    @Nullable
    private NpcMatch findNearestNpc(Store<EntityStore> store, TransformComponent senderTransform, double maxDistanceSquared, Set<String> allowedNamespaces) {
        ComponentType<EntityStore, NPCMarkerComponent> npcMarkerType = NPCMarkerComponent.getComponentType();
        ComponentType<EntityStore, NPCEntity> npcType = NPCEntity.getComponentType();
        ComponentType<EntityStore, UUIDComponent> uuidType = UUIDComponent.getComponentType();
        ComponentType<EntityStore, TransformComponent> transformType = TransformComponent.getComponentType();
        // At least one of the two NPC component types must be registered to find chunks, and the
        // transform type is needed for positions.
        if ((npcMarkerType == null && npcType == null) || transformType == null) {
            return null;
        }

        // One-element holder so the chunk lambda can update the running best from inside the
        // closure.
        NpcMatch[] best = new NpcMatch[1];
        // Shared across both chunk scans, so an entity holding both the marker and the NPC
        // component is evaluated only once.
        Set<String> visitedRefs = new HashSet<>();

        scanNpcChunks(store, npcMarkerType, npcType, chunk -> {
            NpcMatch currentBest = findNearestInChunk(chunk, store, npcType, uuidType, transformType, senderTransform, maxDistanceSquared, visitedRefs, allowedNamespaces);
            if (currentBest == null) {
                return;
            }
            if (best[0] == null || currentBest.distanceSquared < best[0].distanceSquared) {
                best[0] = currentBest;
            }
        });

        return best[0];
    }

    /**
     * Scans one chunk and returns its closest candidate that passes the ref, transform, entity,
     * namespace and distance checks. On equal distances the earlier entity is kept, because the
     * comparison is strict.
     */
    @Nullable
    private NpcMatch findNearestInChunk(ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, @Nullable ComponentType<EntityStore, NPCEntity> npcType,
                                        @Nullable ComponentType<EntityStore, UUIDComponent> uuidType,
                                        ComponentType<EntityStore, TransformComponent> transformType, TransformComponent senderTransform,
                                        double maxDistanceSquared, Set<String> visitedRefs, Set<String> allowedNamespaces) {
        NpcMatch best = null;
        for (int i = 0; i < chunk.size(); i++) {
            Ref<EntityStore> ref = chunk.getReferenceTo(i);
            // visitedRefs.add returns false for a ref already seen, which skips the repeat from
            // the second scan.
            if (ref == null || !ref.isValid() || !visitedRefs.add(refKey(ref))) {
                continue;
            }
            TransformComponent npcTransform = chunk.getComponent(i, transformType);
            if (npcTransform == null) {
                continue;
            }
            LivingEntity targetEntity = resolveNpcTargetEntity(store, ref, npcType, uuidType);
            if (targetEntity == null) {
                continue;
            }
            Message displayName = resolveDisplayName(store, ref);
            if (!isNpcAllowedByNamespaceFilter(allowedNamespaces, targetEntity, displayName)) {
                continue;
            }

            Vector3d senderPosition = senderTransform.getPosition();
            Vector3d npcPosition = npcTransform.getPosition();
            double distanceSquared = distanceSquared(senderPosition.x, senderPosition.y, senderPosition.z,
                    npcPosition.x, npcPosition.y, npcPosition.z);
            // For a limited policy of 5 blocks, an NPC at squared distance 26.0 is skipped while
            // one at 25.0 stays.
            if (distanceSquared > maxDistanceSquared) {
                continue;
            }
            if (best == null || distanceSquared < best.distanceSquared) {
                best = new NpcMatch(ref, targetEntity, distanceSquared, resolveNpcDisplayName(targetEntity, displayName));
            }
        }
        return best;
    }

    /**
     * Scores every allowed NPC against the normalized query and keeps the highest score; on equal
     * scores the smaller squared distance wins. Distance does not filter here.
     */
    @Nullable
    private NpcMatch findNamedNpc(Store<EntityStore> store, TransformComponent senderTransform, String targetName, Set<String> allowedNamespaces) {
        ComponentType<EntityStore, NPCMarkerComponent> npcMarkerType = NPCMarkerComponent.getComponentType();
        ComponentType<EntityStore, NPCEntity> npcType = NPCEntity.getComponentType();
        ComponentType<EntityStore, UUIDComponent> uuidType = UUIDComponent.getComponentType();
        ComponentType<EntityStore, TransformComponent> transformType = TransformComponent.getComponentType();
        if ((npcMarkerType == null && npcType == null) || transformType == null) {
            return null;
        }

        String normalizedQuery = normalize(targetName);
        List<String> queryTokens = splitTokens(normalizedQuery);
        NpcMatch[] best = new NpcMatch[1];
        // Starting at Integer.MIN_VALUE, together with the null check on best, lets the first
        // positive score always take the lead.
        int[] bestScore = new int[]{Integer.MIN_VALUE};
        Set<String> visitedRefs = new HashSet<>();

        scanNpcChunks(store, npcMarkerType, npcType, chunk -> {
            for (int i = 0; i < chunk.size(); i++) {
                Ref<EntityStore> ref = chunk.getReferenceTo(i);
                if (ref == null || !ref.isValid() || !visitedRefs.add(refKey(ref))) {
                    continue;
                }
                TransformComponent npcTransform = chunk.getComponent(i, transformType);
                if (npcTransform == null) {
                    continue;
                }
                LivingEntity targetEntity = resolveNpcTargetEntity(store, ref, npcType, uuidType);
                if (targetEntity == null) {
                    continue;
                }
                Message displayName = resolveDisplayName(store, ref);
                if (!isNpcAllowedByNamespaceFilter(allowedNamespaces, targetEntity, displayName)) {
                    continue;
                }
                List<String> normalizedNames = buildNormalizedNames(targetEntity, displayName);
                int score = matchScore(normalizedNames, normalizedQuery, queryTokens);
                // A score of zero means no candidate name matched in any way, so the NPC is never
                // chosen.
                if (score <= 0) {
                    continue;
                }

                Vector3d senderPosition = senderTransform.getPosition();
                Vector3d npcPosition = npcTransform.getPosition();
                double distanceSquared = distanceSquared(senderPosition.x, senderPosition.y, senderPosition.z,
                        npcPosition.x, npcPosition.y, npcPosition.z);

                // Example: a score of 80 at 400.0 replaces a score of 60 at 4.0, and a later score
                // of 80 at 100.0 then replaces the first 80.
                if (best[0] == null
                        || score > bestScore[0]
                        || (score == bestScore[0] && distanceSquared < best[0].distanceSquared)) {
                    best[0] = new NpcMatch(ref, targetEntity, distanceSquared, resolveNpcDisplayName(targetEntity, displayName));
                    bestScore[0] = score;
                }
            }
        });

        return best[0];
    }

    /**
     * Feeds the consumer every chunk holding the marker component, then every chunk holding the
     * NPC component; chunks with both are visited twice, which is why callers dedupe by refKey.
     */
    private void scanNpcChunks(Store<EntityStore> store, @Nullable ComponentType<EntityStore, NPCMarkerComponent> markerType,
                               @Nullable ComponentType<EntityStore, NPCEntity> npcType, Consumer<ArchetypeChunk<EntityStore>> consumer) {
        if (markerType != null) {
            store.forEachChunk(markerType, (chunk, commandBuffer) -> consumer.accept(chunk));
        }
        if (npcType != null) {
            store.forEachChunk(npcType, (chunk, commandBuffer) -> consumer.accept(chunk));
        }
    }

    /**
     * Prefers the NPCEntity component on the ref. Otherwise it looks up the world entity by the
     * ref's UUID and accepts any living entity that is not a Player; null means the ref is not a
     * usable NPC.
     */
    @Nullable
    private LivingEntity resolveNpcTargetEntity(Store<EntityStore> store, Ref<EntityStore> ref,
                                                @Nullable ComponentType<EntityStore, NPCEntity> npcType,
                                                @Nullable ComponentType<EntityStore, UUIDComponent> uuidType) {
        if (npcType != null) {
            NPCEntity npcEntity = store.getComponent(ref, npcType);
            if (npcEntity != null) {
                return npcEntity;
            }
        }
        if (uuidType == null || store.getExternalData() == null || store.getExternalData().getWorld() == null) {
            return null;
        }
        UUIDComponent uuidComponent = store.getComponent(ref, uuidType);
        if (uuidComponent == null || uuidComponent.getUuid() == null) {
            return null;
        }
        Entity entity = store.getExternalData().getWorld().getEntity(uuidComponent.getUuid());
        // Players are excluded, so a player holding a marker component is never offered as a
        // target.
        if (entity instanceof LivingEntity livingEntity && !(livingEntity instanceof Player)) {
            return livingEntity;
        }
        return null;
    }

    /**
     * The runtime DisplayNameComponent wins when it has a name; otherwise the persistent name is
     * returned, which may itself be null.
     */
    @Nullable
    private Message resolveDisplayName(Store<EntityStore> store, Ref<EntityStore> ref) {
        ComponentType<EntityStore, DisplayNameComponent> runtimeType = DisplayNameComponent.getComponentType();
        if (runtimeType != null) {
            DisplayNameComponent runtimeName = store.getComponent(ref, runtimeType);
            if (runtimeName != null && runtimeName.getDisplayName() != null) {
                return runtimeName.getDisplayName();
            }
        }
        ComponentType<EntityStore, PersistentDisplayName> persistentType = PersistentDisplayName.getComponentType();
        if (persistentType != null) {
            PersistentDisplayName persistentName = store.getComponent(ref, persistentType);
            if (persistentName != null) {
                return persistentName.getDisplayName();
            }
        }
        return null;
    }

    /**
     * The key pairs the store index with the entity index, so refs with the same index in
     * different stores do not collide.
     */
    private String refKey(Ref<EntityStore> ref) {
        return ref.getStore().getStoreIndex() + ":" + ref.getIndex();
    }

    /**
     * Scores a query against an NPC's candidate names: an exact match returns 100 at once;
     * otherwise the best of prefix 80, substring 60 and all-tokens 40 is returned, or 0. Example:
     * the query "guard forest" against the candidate "forest guard" is not a prefix or substring,
     * but both tokens occur, so it scores 40.
     */
    private int matchScore(List<String> normalizedNames, String normalizedQuery, List<String> queryTokens) {
        if (normalizedQuery == null || normalizedQuery.isBlank()) {
            return 0;
        }
        int bestScore = 0;
        for (String candidate : normalizedNames) {
            if (candidate.isBlank()) {
                continue;
            }
            if (candidate.equals(normalizedQuery)) {
                return 100;
            }
            if (candidate.startsWith(normalizedQuery)) {
                bestScore = Math.max(bestScore, 80);
                continue;
            }
            if (candidate.contains(normalizedQuery)) {
                bestScore = Math.max(bestScore, 60);
                continue;
            }
            // The token rule ignores order and word boundaries, so "ard for" would also match
            // "forest guard".
            if (!queryTokens.isEmpty() && containsAllTokens(candidate, queryTokens)) {
                bestScore = Math.max(bestScore, 40);
            }
        }
        return bestScore;
    }

    private boolean containsAllTokens(String candidate, List<String> queryTokens) {
        for (String token : queryTokens) {
            if (!candidate.contains(token)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects name variants from the class names, NPC type id, role name and display text or
     * message id. Insertion order is kept, and duplicates collapse, before each variant is
     * normalized and blanks are dropped.
     */
    private List<String> buildNormalizedNames(LivingEntity targetEntity, @Nullable Message displayName) {
        Set<String> names = new LinkedHashSet<>();

        addCandidateName(names, targetEntity.getClass().getSimpleName());
        addCandidateName(names, targetEntity.getClass().getName());
        if (targetEntity instanceof INonPlayerCharacter npcInterface) {
            addCandidateName(names, npcInterface.getNPCTypeId());
        }
        if (targetEntity instanceof NPCEntity npcEntity) {
            addCandidateName(names, npcEntity.getRoleName());
            addCandidateName(names, npcEntity.getNPCTypeId());
        }
        if (displayName != null) {
            addCandidateName(names, displayName.getRawText());
            addCandidateName(names, displayName.getMessageId());
        }

        List<String> normalized = new ArrayList<>();
        for (String name : names) {
            String n = normalize(name);
            if (!n.isBlank()) {
                normalized.add(n);
            }
        }
        return normalized;
    }

    /**
     * Adds the value, its underscore- and dash-to-space form, and the same pair for each segment
     * split on '.', '/' or ':'. Example: "mod:npc/Forest_Guard" also adds "mod", "npc",
     * "Forest_Guard" and "Forest Guard".
     */
    private void addCandidateName(Set<String> out, @Nullable String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        out.add(value);
        out.add(value.replace('_', ' ').replace('-', ' '));

        String[] segments = value.split("[./:]");
        for (String segment : segments) {
            if (segment == null || segment.isBlank()) {
                continue;
            }
            out.add(segment);
            out.add(segment.replace('_', ' ').replace('-', ' '));
        }
    }

    /**
     * Chooses a label for titles and messages in this order: raw display text, prettified message
     * id, role name, NPC type id, simple class name, and finally the literal "NPC".
     */
    private String resolveNpcDisplayName(LivingEntity targetEntity, @Nullable Message displayName) {
        if (displayName != null) {
            String raw = displayName.getRawText();
            if (raw != null && !raw.isBlank()) {
                return raw;
            }
            String id = prettifyIdentifier(displayName.getMessageId());
            if (id != null && !id.isBlank()) {
                return id;
            }
        }
        if (targetEntity instanceof NPCEntity npcEntity) {
            String roleName = prettifyIdentifier(npcEntity.getRoleName());
            if (roleName != null && !roleName.isBlank()) {
                return roleName;
            }
        }
        if (targetEntity instanceof INonPlayerCharacter npcInterface) {
            String typeName = prettifyIdentifier(npcInterface.getNPCTypeId());
            if (typeName != null && !typeName.isBlank()) {
                return typeName;
            }
        }
        String className = prettifyIdentifier(targetEntity.getClass().getSimpleName());
        if (className != null && !className.isBlank()) {
            return className;
        }
        return "NPC";
    }

    /**
     * Keeps the part after the last '/' or '.', then turns underscores and dashes into spaces.
     * Example: "npc/Forest_Guard" becomes "Forest Guard"; returns null for null or blank input.
     */
    @Nullable
    private String prettifyIdentifier(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String trimmed = value.trim();
        int lastSlash = trimmed.lastIndexOf('/');
        int lastDot = trimmed.lastIndexOf('.');
        int cut = Math.max(lastSlash, lastDot);
        // A trailing separator leaves nothing after the cut, so the whole value is kept; "a.b."
        // stays "a.b.".
        if (cut >= 0 && (cut + 1) < trimmed.length()) {
            trimmed = trimmed.substring(cut + 1);
        }
        return trimmed.replace('_', ' ').replace('-', ' ').trim();
    }

    /**
     * Turns configured entries into namespace tokens with the same rules applied to NPC
     * identifiers, so both sides compare in one form. Entries that reduce to nothing are dropped.
     */
    private Set<String> normalizeAllowedNamespaces(List<String> rawNamespaces) {
        Set<String> normalized = new HashSet<>();
        if (rawNamespaces == null || rawNamespaces.isEmpty()) {
            return normalized;
        }
        for (String value : rawNamespaces) {
            String token = normalizeNamespaceToken(value);
            if (token != null) {
                normalized.add(token);
            }
        }
        return normalized;
    }

    /**
     * An empty allowed set admits every NPC. Otherwise at least one namespace derived from the NPC
     * must be in the set.
     */
    private boolean isNpcAllowedByNamespaceFilter(Set<String> allowedNamespaces, LivingEntity targetEntity, @Nullable Message displayName) {
        if (allowedNamespaces == null || allowedNamespaces.isEmpty()) {
            return true;
        }
        Set<String> npcNamespaces = collectNpcNamespaces(targetEntity, displayName);
        // With a filter active, an NPC with no derivable namespace is rejected.
        if (npcNamespaces.isEmpty()) {
            return false;
        }
        for (String npcNamespace : npcNamespaces) {
            if (allowedNamespaces.contains(npcNamespace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derives namespace tokens from the full class name, NPC type id, role name and display
     * message id.
     */
    private Set<String> collectNpcNamespaces(LivingEntity targetEntity, @Nullable Message displayName) {
        Set<String> namespaces = new HashSet<>();
        addNamespaceCandidate(namespaces, targetEntity.getClass().getName());

        if (targetEntity instanceof INonPlayerCharacter npcInterface) {
            addNamespaceCandidate(namespaces, npcInterface.getNPCTypeId());
        }
        if (targetEntity instanceof NPCEntity npcEntity) {
            addNamespaceCandidate(namespaces, npcEntity.getNPCTypeId());
            addNamespaceCandidate(namespaces, npcEntity.getRoleName());
        }
        if (displayName != null) {
            addNamespaceCandidate(namespaces, displayName.getMessageId());
        }
        return namespaces;
    }

    private void addNamespaceCandidate(Set<String> out, @Nullable String value) {
        String token = normalizeNamespaceToken(value);
        if (token != null) {
            out.add(token);
        }
    }

    /**
     * Reduces an identifier to a lowercase namespace token, or null when nothing remains. The
     * first rule that applies wins: the text before the first ':', the package segment after
     * ".mods.", or the first dotted segment unless it is com, org, net or io.
     */
    @Nullable
    private String normalizeNamespaceToken(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);

        int colonIndex = value.indexOf(':');
        // Example: "MyMod:npc/guard" becomes "mymod". A colon at index 0 falls through to the
        // other rules.
        if (colonIndex > 0) {
            value = value.substring(0, colonIndex);
        } else {
            // Example: "com.example.mods.mymod.npc.Guard" becomes "mymod"; with no dot after the
            // marker, the whole suffix is used.
            int packageMarker = value.indexOf(".mods.");
            if (packageMarker > 0) {
                String suffix = value.substring(packageMarker + ".mods.".length());
                int nextDot = suffix.indexOf('.');
                if (nextDot > 0) {
                    value = suffix.substring(0, nextDot);
                } else {
                    value = suffix;
                }
            } else {
                int firstDot = value.indexOf('.');
                if (firstDot > 0) {
                    String first = value.substring(0, firstDot);
                    // Example: "mymod.guard" becomes "mymod", while "com.example.npc.guard" keeps
                    // its full dotted form.
                    if (!first.equals("com") && !first.equals("org") && !first.equals("net") && !first.equals("io")) {
                        value = first;
                    }
                }
            }
        }

        // Characters outside lowercase letters, digits, '_', '.' and '-' are stripped, so a
        // leftover "npc/guard" becomes "npcguard".
        value = value.replaceAll("[^a-z0-9_.-]", "");
        return value.isBlank() ? null : value;
    }

    /**
     * Returns everything after the first space of the trimmed input, trimmed again. Example: "cmd
     * Forest Guard " gives "Forest Guard"; the result is null when there is no second word or it
     * starts with "--".
     */
    @Nullable
    private String getTrailingNpcName(CommandContext context) {
        String input = context.getInputString();
        if (input == null || input.isBlank()) {
            return null;
        }
        String trimmed = input.trim();
        int firstSpace = trimmed.indexOf(' ');
        if (firstSpace < 0 || (firstSpace + 1) >= trimmed.length()) {
            return null;
        }
        String trailing = trimmed.substring(firstSpace + 1).trim();
        if (trailing.isBlank() || trailing.startsWith("--")) {
            return null;
        }
        return trailing;
    }

    /**
     * Lowercases the value and turns every run of non-letter, non-digit characters into one space.
     * Example: "Forest_Guard-2" becomes "forest guard 2"; null or blank becomes "".
     */
    private static String normalize(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT)
                .replaceAll("[^\\p{L}\\p{N}]+", " ")
                .trim();
    }

    /**
     * Splits an already-normalized string on whitespace; a blank input yields an immutable empty
     * list.
     */
    private static List<String> splitTokens(String value) {
        if (value == null || value.isBlank()) {
            return List.of();
        }
        String[] parts = value.split("\\s+");
        List<String> out = new ArrayList<>(parts.length);
        for (String part : parts) {
            if (!part.isBlank()) {
                out.add(part);
            }
        }
        return out;
    }

    /**
     * Squared distance is compared directly against squared limits, so no square root is taken.
     */
    private static double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    /**
     * Range limit for a lookup. maxDistanceBlocks feeds the too-far message, and
     * maxDistanceSquared is the value compared.
     */
    private static final class DistancePolicy {
        final int maxDistanceBlocks;
        final double maxDistanceSquared;
        final boolean unlimited;

        private DistancePolicy(int maxDistanceBlocks, double maxDistanceSquared, boolean unlimited) {
            this.maxDistanceBlocks = maxDistanceBlocks;
            this.maxDistanceSquared = maxDistanceSquared;
            this.unlimited = unlimited;
        }

        static DistancePolicy unlimited() {
            return new DistancePolicy(0, Double.MAX_VALUE, true);
        }

        static DistancePolicy limited(int maxDistanceBlocks) {
            // The cast happens before multiplying, so large limits do not overflow int. Example:
            // 10 blocks gives 100.0.
            return new DistancePolicy(maxDistanceBlocks, (double) maxDistanceBlocks * maxDistanceBlocks, false);
        }

        boolean isUnlimited() {
            return unlimited;
        }
    }

    /**
     * Result of a lookup: the chosen ref and entity, its squared distance from the sender, and the
     * label used in the title and messages.
     */
    private static final class NpcMatch {
        final Ref<EntityStore> targetRef;
        final LivingEntity targetEntity;
        final double distanceSquared;
        /**
         * Never null; resolveNpcDisplayName falls back to "NPC".
         */
        final String displayName;

        NpcMatch(Ref<EntityStore> targetRef, LivingEntity targetEntity, double distanceSquared, String displayName) {
            this.targetRef = targetRef;
            this.targetEntity = targetEntity;
            this.distanceSquared = distanceSquared;
            this.displayName = displayName;
        }
    }
}
