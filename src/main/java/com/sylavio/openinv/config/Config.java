/*
 * Holds the plugin's settings as one shared Config read from config.json with Gson, and exposes
 * them through getters that fall back to built-in values whenever a section or field is missing.
 * load and reload both go through loadInternal. On first run it creates the folder and a default
 * file; otherwise it parses the file, fills nulls and clamps values in applyDefaultsAndMigrate,
 * publishes the result as the singleton, writes the file back if anything changed, and then
 * applies the language to Lang. Command names and aliases are lowercased, checked against a token
 * pattern and made unique across all commands, and permission nodes are checked with the
 * platform's validator. The static instance, configFolder and restart flag are shared state. load
 * must run before reload, and reload compares routing values to report whether a restart is
 * needed.
 */
package com.sylavio.openinv.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.permissions.PermissionValidation;
import com.sylavio.openinv.lang.Lang;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Gson maps each instance field below to a top-level JSON key, and each nested static class to a
 * JSON object. Every section starts out filled with its own initializer values, so a new Config is
 * complete without reading any file.
 */
public class Config {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Matches the whole token: the first character must be a Unicode letter or digit, and the rest
     * may be letters, digits, underscores or hyphens. For example "inv-2" and "bp_admin" pass,
     * while "_inv", "-x" and "my cmd" fail. normalizeCommandToken turns a failing token into null.
     */
    private static final Pattern COMMAND_TOKEN = Pattern.compile("[\\p{L}\\p{N}][\\p{L}\\p{N}_-]*");
    /**
     * Target version for loaded files. It is static and mutable so setCurrentConfigVersion can
     * change it. configVersion copies it when a Config is constructed, so a change only affects
     * Config objects built afterwards and the comparison in applyDefaultsAndMigrate.
     */
    private static int currentConfigVersion = 4;
    /**
     * Set by loadInternal before any I/O, so reload and applyLanguageSetting reach the same folder
     * later. It stays null until the first load, and reload checks for that.
     */
    private static Path configFolder;
    /**
     * Volatile so a thread polling lastReloadRequiresRestart sees the value written by the latest
     * load or reload. load clears it, a failed reload clears it, and only a successful reload can
     * set it.
     */
    private static volatile boolean lastReloadRequiresRestart;

    /**
     * Gson may leave any of these sections null when the JSON holds an explicit null for the key.
     * This is why every getter checks the section before reading it, and why migration recreates
     * missing sections.
     */
    private Settings settings = new Settings();
    private Commands commands = new Commands();
    private Permission permission = new Permission();
    /**
     * Gson reads this section from either key but always writes it under invBasicCommandSettings.
     * A file that still uses openCommandSettings is therefore written back under the new key
     * whenever save runs.
     */
    @SerializedName(value = "invBasicCommandSettings", alternate = "openCommandSettings")
    private OpenCommandSettings invBasicCommandSettings = new OpenCommandSettings();
    private NpcInvCommandSettings npcInvCommandSettings = new NpcInvCommandSettings();
    private BackpackInteraction backpackInteraction = new BackpackInteraction();
    private BackpackAdminInteraction backpackAdminInteraction = new BackpackAdminInteraction();
    private InspectInteraction inspectInteraction = new InspectInteraction();
    /**
     * Compared with currentConfigVersion during migration. A lower stored number is raised and
     * forces a save; a higher one is kept as written.
     */
    private int configVersion = currentConfigVersion;

    /**
     * Volatile so the unlocked read in getInstance sees a fully built, already migrated Config. It
     * is only replaced while LOCK is held.
     */
    private static volatile Config instance;
    /**
     * Guards creation in getInstance and every load or reload, so publication of instance never
     * interleaves with another writer.
     */
    private static final Object LOCK = new Object();

    /**
     * Double-checked locking. The usual path reads the volatile field once without locking. Only
     * when nothing is published yet does it lock, recheck and create a Config with built-in
     * values; that Config is neither saved nor migrated. A later load replaces the instance, so a
     * reference kept from before a load keeps showing the old values.
     */
    public static Config getInstance() {
        // Reads the volatile field into a local once, so the fast path does a single volatile read
        // and returns exactly the object it checked.
        Config localInstance = instance;
        if (localInstance == null) {
            synchronized (LOCK) {
                localInstance = instance;
                // The second check under the lock stops two threads that both saw null from
                // creating two different instances.
                if (localInstance == null) {
                    instance = localInstance = new Config();
                }
            }
        }
        return localInstance;
    }

    /**
     * Initial load. It clears the restart flag and, because it passes false, a failed parse falls
     * back to fresh defaults rather than to any instance created earlier by getInstance. The
     * boolean result is dropped, so a failure shows only in the log.
     */
    public static void load(Path configFolder) {
        lastReloadRequiresRestart = false;
        loadInternal(configFolder, false);
    }

    /**
     * Runs entirely under LOCK, so concurrent load and reload calls cannot mix their reads, writes
     * and publication. Returns true only when the file was created or parsed. On a parse or I/O
     * failure it installs either the previous instance (when preserveCurrentOnFailure is set and
     * one exists) or fresh defaults, still applies the language, and returns false.
     */
    private static boolean loadInternal(Path configFolder, boolean preserveCurrentOnFailure) {
        synchronized (LOCK) {
            // Stored before any I/O so applyLanguageSetting and later reloads use this folder even
            // when this load fails.
            Config.configFolder = configFolder;
            Path configFile = configFolder.resolve("config.json");
            // Captured before anything is replaced, so a failed reload can put it back.
            Config previous = instance;

            try {
                // Creating the folder first lets save write the default file on first run. If
                // creating it throws, the IOException branch installs fallback values instead.
                if (!Files.exists(configFolder)) {
                    Files.createDirectories(configFolder);
                }
                if (!Files.exists(configFile)) {
                    // Assigned before save because save serializes the published instance, not a
                    // local variable. This new Config does not go through applyDefaultsAndMigrate,
                    // so the created file holds the field initializer values exactly.
                    instance = new Config();
                    save(configFile);
                    LOGGER.atInfo().log("Created default config.json");
                } else {
                    try (Reader reader = Files.newBufferedReader(configFile)) {
                        // Gson starts from a Config built by its no-argument constructor and
                        // overwrites only the keys present in the file, so missing keys keep their
                        // initializer values. An empty file gives null, which is handled next.
                        Config loaded = GSON.fromJson(reader, Config.class);
                        if (loaded == null) {
                            loaded = new Config();
                        }
                        // Published only once migrated, since getInstance reads without locking.
                        boolean migrated = loaded.applyDefaultsAndMigrate();
                        instance = loaded;
                        // The file is written back only when migration filled, clamped or renamed
                        // something, so an unchanged file is not rewritten on every load. save
                        // catches its own IOException, so a failed write still counts as a
                        // successful load.
                        if (migrated) {
                            save(configFile);
                        }
                        LOGGER.atInfo().log("Loaded config.json");
                    }
                }
            } catch (JsonParseException e) {
                LOGGER.atSevere().log("Failed to parse config.json: %s", e.getMessage());
                // On reload the previous instance is kept. On the initial load, or when no
                // instance was published yet, fresh defaults are used instead. The language is
                // then reapplied so Lang matches whichever instance ends up published.
                instance = preserveCurrentOnFailure && previous != null ? previous : new Config();
                applyLanguageSetting();
                return false;
            } catch (IOException e) {
                LOGGER.atSevere().withCause(e).log("Failed to load config.json");
                instance = preserveCurrentOnFailure && previous != null ? previous : new Config();
                applyLanguageSetting();
                return false;
            }

            // Reached only after a successful create or parse. The language comes from the
            // instance that was just published.
            applyLanguageSetting();
            return true;
        }
    }

    /**
     * Maps the configured name to a Lang.Language constant without regard to case, for example
     * "fr" becomes FR, then sets it and loads the language data from configFolder. Locale.ROOT
     * keeps the uppercasing the same on any server locale. An unknown name makes valueOf throw
     * IllegalArgumentException, and EN is set and loaded instead. Callers hold LOCK and have
     * already published instance, which this method reads.
     */
    private static void applyLanguageSetting() {
        try {
            Lang.Language lang = Lang.Language.valueOf(instance.getLanguage().toUpperCase(Locale.ROOT));
            Lang.setLanguage(lang);
            Lang.load(configFolder);
            LOGGER.atInfo().log("Language set to: %s", lang.name());
        } catch (IllegalArgumentException e) {
            LOGGER.atWarning().log("Invalid language '%s', using EN. Available: EN, FR, DE, ES, IT, RU, PT, TR, PH", instance.getLanguage());
            Lang.setLanguage(Lang.Language.EN);
            Lang.load(configFolder);
        }
    }

    /**
     * Pretty-prints the published instance into the file, overwriting it in place. A failed write
     * is only logged, so callers cannot tell whether the file changed.
     */
    private static void save(Path configFile) {
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            LOGGER.atSevere().withCause(e).log("Failed to save config.json");
        }
    }

    /**
     * Rereads config.json from the folder stored by the first load and keeps the current instance
     * if the file cannot be parsed or read. On success it compares old and new routing values and
     * sets the restart flag when any differ. For example, changing commandBackpack from "backpack"
     * to "bag" returns true and makes lastReloadRequiresRestart() true, while changing only the
     * prefix leaves the flag false.
     */
    public static boolean reload() {
        // With no folder from an earlier load there is nothing to reread. The restart flag is left
        // unchanged in this case.
        if (configFolder == null) {
            LOGGER.atWarning().log("Config reload requested before initial load.");
            return false;
        }
        // Taken before loadInternal swaps the instance, so the comparison sees the old values. A
        // null previous reports no restart.
        Config previous = instance;
        if (!loadInternal(configFolder, true)) {
            // A failed reload keeps the old instance, so no routing change took effect and the
            // flag is cleared.
            lastReloadRequiresRestart = false;
            return false;
        }
        // hasSameCommandRouting compares the new instance against the old one through getters, so
        // any difference in names, aliases or compared permission nodes sets the flag.
        lastReloadRequiresRestart = previous != null && !previous.hasSameCommandRouting(instance);
        return true;
    }

    /**
     * Describes only the most recent load or reload, because each later call overwrites it.
     */
    public static boolean lastReloadRequiresRestart() {
        return lastReloadRequiresRestart;
    }

    /**
     * Zero and negative values are ignored, so the target always stays positive. The new value
     * takes effect at the next load: a file whose configVersion is lower is bumped and saved.
     */
    public static void setCurrentConfigVersion(int version) {
        if (version > 0) {
            currentConfigVersion = version;
        }
    }

    /**
     * Shared null fallback for the getters. Blank strings are not treated as missing, so a stored
     * prefix of "" comes back unchanged.
     */
    private static <T> T getOrDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Falls back to "EN" when Settings or its language is null. Names that are set but unknown are
     * handled in applyLanguageSetting, not here.
     */
    public String getLanguage() {
        return settings != null ? getOrDefault(settings.language, "EN") : "EN";
    }

    /**
     * A missing section or flag counts as enabled.
     */
    public boolean isPluginEnabled() {
        return settings != null ? getOrDefault(settings.pluginEnable, true) : true;
    }

    /**
     * Returns "" when unset. formatMessage treats a blank prefix as no prefix.
     */
    public String getPrefix() {
        return settings != null ? getOrDefault(settings.prefix, "") : "";
    }

    /**
     * Each command-name getter returns the stored primary name, or its built-in name when the
     * section or field is null. After migration the stored names are already lowercase, free of a
     * leading slash, valid and unique across commands.
     */
    public String getCommand() {
        return commands != null ? getOrDefault(commands.commandDefault, "openinv") : "openinv";
    }

    public String getAdminCommand() {
        return commands != null ? getOrDefault(commands.commandAdmin, "invadmin") : "invadmin";
    }

    public String getBackpackCommand() {
        return commands != null ? getOrDefault(commands.commandBackpack, "backpack") : "backpack";
    }

    public String getInspectCommand() {
        return commands != null ? getOrDefault(commands.commandInspect, "inspect") : "inspect";
    }

    public String getNpcInvCommand() {
        return commands != null ? getOrDefault(commands.commandNpcInv, "invnpc") : "invnpc";
    }

    public String getNpcAdminCommand() {
        return commands != null ? getOrDefault(commands.commandNpcAdmin, "invnpcadmin") : "invnpcadmin";
    }

    /**
     * The backpack admin, clear and admin clear getters follow the same null fallback as the other
     * command names.
     */
    public String getBackpackAdminCommand() {
        return commands != null ? getOrDefault(commands.commandBackpackAdmin, "backpackadmin") : "backpackadmin";
    }
    public String getInvClearCommand() {
        return commands != null ? getOrDefault(commands.commandInvClear, "invclear") : "invclear";
    }
    public String getAdminInvClearCommand() {
        return commands != null ? getOrDefault(commands.commandAdminInvClear, "invclearadmin") : "invclearadmin";
    }

    /**
     * Each permission getter returns the stored node, or its built-in node when the section or
     * field is null. After migration a stored node is trimmed and either accepted by
     * PermissionValidation or replaced by its default.
     */
    public String getPermission() {
        return permission != null ? getOrDefault(permission.permissionUse, "openinv.use") : "openinv.use";
    }

    public String getPermissionReload() {
        return permission != null ? getOrDefault(permission.permissionReload, "openinv.reload") : "openinv.reload";
    }

    public String getPermissionAdmin() {
        return permission != null ? getOrDefault(permission.permissionAdmin, "openinv.admin") : "openinv.admin";
    }

    /**
     * Split across two lines only for length; it has the same null handling as the other
     * permission getters.
     */
    public String getPermissionBackpackAdmin() {
        return permission != null ? getOrDefault(permission.permissionBackpackAdmin, "openinv.backpackadmin")
                : "openinv.backpackadmin";
    }
    public String getPermissionInvClear() {
        return permission != null ? getOrDefault(permission.permissionInvClear, "openinv.clear") : "openinv.clear";
    }

    public String getPermissionAdminInvClear() {
        return permission != null ? getOrDefault(permission.permissionAdminInvClear, "openinv.adminclear")
                : "openinv.adminclear";
    }

    /**
     * The NPC and NPC admin nodes are among those compared by hasSameCommandRouting, so changing
     * them on reload reports a restart.
     */
    public String getPermissionNpcInv() {
        return permission != null ? getOrDefault(permission.permissionNpcInv, "openinv.npcinv") : "openinv.npcinv";
    }

    public String getPermissionNpcAdmin() {
        return permission != null ? getOrDefault(permission.permissionNpcAdmin, "openinv.npcadmin")
                : "openinv.npcadmin";
    }

    /**
     * Alias getters fall back to an empty list. After migration each stored list comes from
     * List.of or List.copyOf, so the lists handed out cannot be modified.
     */
    public List<String> getCommandAliases() {
        return commands != null ? getOrDefault(commands.commandAliases, List.of()) : List.of();
    }

    public List<String> getAdminCommandAliases() {
        return commands != null ? getOrDefault(commands.commandAdminAliases, List.of()) : List.of();
    }

    public List<String> getBackpackCommandAliases() {
        return commands != null ? getOrDefault(commands.commandBackpackAliases, List.of()) : List.of();
    }

    public List<String> getInspectCommandAliases() {
        return commands != null ? getOrDefault(commands.commandInspectAliases, List.of()) : List.of();
    }

    public List<String> getNpcInvCommandAliases() {
        return commands != null ? getOrDefault(commands.commandNpcInvAliases, List.of()) : List.of();
    }

    public List<String> getNpcAdminCommandAliases() {
        return commands != null ? getOrDefault(commands.commandNpcAdminAliases, List.of()) : List.of();
    }

    /**
     * Command enable flags default to true when missing, so a Commands section absent from the
     * JSON leaves every command switched on. These flags are not part of the routing comparison.
     */
    public boolean isOpenInvCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandDefault, true) : true;
    }

    public boolean isAdminCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandAdmin, true) : true;
    }

    public boolean isBackpackCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandBackpack, true) : true;
    }

    public boolean isBackpackAdminCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandBackpackAdmin, true) : true;
    }

    public boolean isInspectCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandInspect, true) : true;
    }

    public boolean isNpcInvCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandNpcInv, true) : true;
    }

    public boolean isNpcAdminCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandNpcAdmin, true) : true;
    }

    public boolean isInvClearCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandInvClear, true) : true;
    }

    public boolean isAdminInvClearCommandEnabled() {
        return commands != null ? getOrDefault(commands.enableCommandAdminInvClear, true) : true;
    }
    /**
     * The only alias getter whose fallback is not empty: it returns ["bpadmin"], which matches
     * both the Commands initializer and the value migration fills in.
     */
    public List<String> getBackpackAdminCommandAliases() {
        return commands != null ? getOrDefault(commands.commandBackpackAdminAliases, List.of("bpadmin"))
                : List.of("bpadmin");
    }
    /**
     * Falls back to an empty list like most alias getters.
     */
    public List<String> getInvClearCommandAliases() {
        return commands != null ? getOrDefault(commands.commandInvClearAliases, List.of())
                : List.of();
    }

    public List<String> getAdminInvClearCommandAliases() {
        return commands != null ? getOrDefault(commands.commandAdminInvClearAliases, List.of())
                : List.of();
    }

    /**
     * True when at least one of the five flags is exactly Boolean.TRUE, so a null flag counts as
     * off here, while the isShow getters treat a null flag as on. A section whose flags are all
     * null therefore gives false here but true from each isShow getter. Only a missing section
     * object uses defaultIfNull.
     */
    private boolean hasAnySectionEnabled(InventorySections sections, boolean defaultIfNull) {
        if (sections == null) {
            return defaultIfNull;
        }
        return Boolean.TRUE.equals(sections.showBackpack)
                || Boolean.TRUE.equals(sections.showStorage)
                || Boolean.TRUE.equals(sections.showHotbar)
                || Boolean.TRUE.equals(sections.showArmor)
                || Boolean.TRUE.equals(sections.showUtility);
    }

    /**
     * The five isShow getters for the basic open command read whatToShowWhenUse, and each treats a
     * missing section or flag as shown.
     */
    public boolean isShowBackpack() {
        InventorySections s = getInvBasicCommandSections();
        return s != null ? getOrDefault(s.showBackpack, true) : true;
    }

    public boolean isShowStorage() {
        InventorySections s = getInvBasicCommandSections();
        return s != null ? getOrDefault(s.showStorage, true) : true;
    }

    public boolean isShowHotbar() {
        InventorySections s = getInvBasicCommandSections();
        return s != null ? getOrDefault(s.showHotbar, true) : true;
    }

    public boolean isShowArmor() {
        InventorySections s = getInvBasicCommandSections();
        return s != null ? getOrDefault(s.showArmor, true) : true;
    }

    public boolean isShowUtility() {
        InventorySections s = getInvBasicCommandSections();
        return s != null ? getOrDefault(s.showUtility, true) : true;
    }

    /**
     * Defaults to true when the limits section or flag is missing.
     */
    public boolean isDistanceCheckEnabled() {
        DistanceLimitations limitations = getInvBasicCommandDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.enableDistanceLimitations, true) : true;
    }

    /**
     * Returns 0 only when the limits section or value is missing. Migration fills a missing value
     * with 32 and raises negatives to 0, so after a load the stored value is never negative.
     */
    public int getMaxDistanceBlocks() {
        DistanceLimitations limitations = getInvBasicCommandDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.maxDistanceBlocks, 0) : 0;
    }

    /**
     * Returns "" when unset. This node can also be stored as "" after migration, because
     * normalizePermissionNodes allows a blank value for it.
     */
    public String getInvDistanceBypassPermission() {
        DistanceLimitations limitations = getInvBasicCommandDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.bypassInvDistancePermission, "") : "";
    }

    /**
     * Returns false only when the blocking section or flag is missing. In a loaded file migration
     * sets an absent flag to true.
     */
    public boolean isBlockingWhenInventoryOpen() {
        BlockingInteractionInInventories blocking = getInvBasicCommandBlocking();
        return blocking != null ? getOrDefault(blocking.blockingWhenInventoryOpen, false) : false;
    }

    /**
     * Like the distance bypass node, this node may be stored empty, because null is the only value
     * migration replaces and normalizePermissionNodes allows a blank value for it.
     */
    public String getBlockingInteractionPermission() {
        BlockingInteractionInInventories blocking = getInvBasicCommandBlocking();
        return blocking != null ? getOrDefault(blocking.blockingInteractionPermission, "") : "";
    }

    /**
     * Requires the enabled flag and at least one section flag that is exactly true. A config with
     * enabled true but every whatToShowWhenUse flag false reports false, and a missing section
     * object also counts as no section enabled.
     */
    public boolean isNpcInvEnabled() {
        if (npcInvCommandSettings == null) {
            return false;
        }
        return getOrDefault(npcInvCommandSettings.enabled, false) && hasNpcInvSectionsEnabled();
    }

    /**
     * Checks only the enabled flag and ignores the section flags, so it can be true where
     * isNpcInvEnabled is false.
     */
    public boolean isNpcInteractionEnabled() {
        return npcInvCommandSettings != null && getOrDefault(npcInvCommandSettings.enabled, false);
    }

    /**
     * False when the NPC section or the flag is missing.
     */
    public boolean isNpcInvRequireTargetNpc() {
        return npcInvCommandSettings != null ? getOrDefault(npcInvCommandSettings.requireTargetNpc, false) : false;
    }

    /**
     * Defaults to true when the NPC limits section or flag is missing.
     */
    public boolean isNpcInvDistanceCheckEnabled() {
        NpcDistanceLimitations limitations = getNpcInvDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.enableDistanceLimitations, true) : true;
    }

    /**
     * Same handling as getMaxDistanceBlocks, except that migration fills a missing value with 16.
     */
    public int getNpcInvMaxDistanceBlocks() {
        NpcDistanceLimitations limitations = getNpcInvDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.maxDistanceBlocks, 0) : 0;
    }

    /**
     * Migration replaces a null or blank node with the NPC distance bypass default, so after a
     * load this is never empty.
     */
    public String getNpcInvDistanceBypassPermission() {
        NpcDistanceLimitations limitations = getNpcInvDistanceLimitations();
        return limitations != null ? getOrDefault(limitations.bypassNpcInvDistancePermission, "") : "";
    }

    /**
     * Both NPC blocking getters fall back to false and "" when missing. Migration fills the flag
     * with false and a null or blank node with the NPC blocking bypass default.
     */
    public boolean isNpcInvBlockingWhenInventoryOpen() {
        BlockingInteractionInInventories blocking = getNpcInvBlocking();
        return blocking != null ? getOrDefault(blocking.blockingWhenInventoryOpen, false) : false;
    }

    public String getNpcInvBlockingInteractionPermission() {
        BlockingInteractionInInventories blocking = getNpcInvBlocking();
        return blocking != null ? getOrDefault(blocking.blockingInteractionPermission, "") : "";
    }

    /**
     * These getters default each flag to true when unset, whereas NpcInvCommandSettings and
     * migration use false for backpack, armor and utility. After a load every flag is filled, so
     * these fallbacks only apply when the section or a flag is missing.
     */
    public boolean isNpcInvShowBackpack() {
        InventorySections sections = getNpcInvSections();
        return sections != null ? getOrDefault(sections.showBackpack, true) : true;
    }

    public boolean isNpcInvShowStorage() {
        InventorySections sections = getNpcInvSections();
        return sections != null ? getOrDefault(sections.showStorage, true) : true;
    }

    public boolean isNpcInvShowHotbar() {
        InventorySections sections = getNpcInvSections();
        return sections != null ? getOrDefault(sections.showHotbar, true) : true;
    }

    public boolean isNpcInvShowArmor() {
        InventorySections sections = getNpcInvSections();
        return sections != null ? getOrDefault(sections.showArmor, true) : true;
    }

    public boolean isNpcInvShowUtility() {
        InventorySections sections = getNpcInvSections();
        return sections != null ? getOrDefault(sections.showUtility, true) : true;
    }

    /**
     * Entries are returned as read from the file. Unlike command aliases, they are not trimmed,
     * lowercased or deduplicated. An empty list is the fallback.
     */
    public List<String> getNpcInvAllowedNamespaces() {
        return npcInvCommandSettings != null
                ? getOrDefault(npcInvCommandSettings.allowedNpcNamespaces, List.of())
                : List.of();
    }

    /**
     * Needs the enabled flag and at least one backpack section flag that is exactly true. A
     * missing section object counts as disabled.
     */
    public boolean isBackpackInteractionEnabled() {
        if (backpackInteraction == null) {
            return false;
        }
        return getOrDefault(backpackInteraction.enabled, false) && hasBackpackInteractionSectionsEnabled();
    }

    /**
     * Migration fills a missing value with 4 and raises negatives to 0. The getter gives 0 only
     * when the section or value is missing.
     */
    public int getBackpackInteractionMaxDistanceBlocks() {
        return backpackInteraction != null ? getOrDefault(backpackInteraction.maxDistanceBlocks, 0) : 0;
    }

    /**
     * Migration keeps this between 0 and 180 degrees and replaces a null or non-finite value with
     * 120. For example, 200 becomes 180 and -15 becomes 0. The getter returns 0.0 only when the
     * section or value is missing.
     */
    public double getBackpackInteractionMinBehindAngleDegrees() {
        return backpackInteraction != null ? getOrDefault(backpackInteraction.minBehindAngleDegrees, 0.0) : 0.0;
    }

    /**
     * After migration this is a trimmed node accepted by PermissionValidation, or the interact
     * default. It is one of the two interaction nodes compared on reload.
     */
    public String getBackpackInteractionPermission() {
        return backpackInteraction != null ? getOrDefault(backpackInteraction.permission, "") : "";
    }

    /**
     * False when the section or flag is missing.
     */
    public boolean isBackpackInteractionRequireTargetPlayer() {
        return backpackInteraction != null ? getOrDefault(backpackInteraction.requireTargetPlayer, false) : false;
    }

    /**
     * Reads blockingInteractionInBackpack and gives false when the section or flag is missing.
     */
    public boolean isBackpackInteractionReadOnly() {
        return backpackInteraction != null
                ? getOrDefault(backpackInteraction.blockingInteractionInBackpack, false)
                : false;
    }

    /**
     * The backpack interaction isShow getters default to true when unset, although migration fills
     * only showBackpack with true and the other four with false.
     */
    public boolean isBackpackInteractionShowBackpack() {
        InventorySections s = getBackpackInteractionSections();
        return s != null ? getOrDefault(s.showBackpack, true) : true;
    }

    public boolean isBackpackInteractionShowStorage() {
        InventorySections s = getBackpackInteractionSections();
        return s != null ? getOrDefault(s.showStorage, true) : true;
    }

    public boolean isBackpackInteractionShowHotbar() {
        InventorySections s = getBackpackInteractionSections();
        return s != null ? getOrDefault(s.showHotbar, true) : true;
    }

    public boolean isBackpackInteractionShowArmor() {
        InventorySections s = getBackpackInteractionSections();
        return s != null ? getOrDefault(s.showArmor, true) : true;
    }

    public boolean isBackpackInteractionShowUtility() {
        InventorySections s = getBackpackInteractionSections();
        return s != null ? getOrDefault(s.showUtility, true) : true;
    }

    /**
     * Needs the enabled flag and at least one inspect section flag that is exactly true. A missing
     * section object counts as disabled.
     */
    public boolean isInspectInteractionEnabled() {
        if (inspectInteraction == null) {
            return false;
        }
        return getOrDefault(inspectInteraction.enabled, false) && hasInspectInteractionSectionsEnabled();
    }

    /**
     * Defaults to true when the section or flag is missing.
     */
    public boolean isInspectInteractionDistanceCheckEnabled() {
        return inspectInteraction != null ? getOrDefault(inspectInteraction.enableDistanceLimitations, true) : true;
    }

    /**
     * Migration fills a missing value with 20 and raises negatives to 0.
     */
    public int getInspectInteractionMaxDistanceBlocks() {
        return inspectInteraction != null ? getOrDefault(inspectInteraction.maxDistanceBlocks, 0) : 0;
    }

    /**
     * One of the two interaction nodes compared by hasSameCommandRouting, so changing it on reload
     * reports a restart.
     */
    public String getInspectInteractionPermission() {
        return inspectInteraction != null ? getOrDefault(inspectInteraction.permission, "") : "";
    }

    /**
     * Migration replaces a null, blank or invalid value with the inspect distance bypass default,
     * so after a load this is never empty.
     */
    public String getInspectInteractionDistanceBypassPermission() {
        return inspectInteraction != null ? getOrDefault(inspectInteraction.bypassInspectDistancePermission, "") : "";
    }

    public boolean isInspectInteractionRequireTargetPlayer() {
        return inspectInteraction != null ? getOrDefault(inspectInteraction.requireTargetPlayer, false) : false;
    }

    /**
     * The inspect isShow getters default to true when unset. Migration fills backpack and storage
     * with false and the other three with true.
     */
    public boolean isInspectInteractionShowBackpack() {
        InventorySections s = getInspectInteractionSections();
        return s != null ? getOrDefault(s.showBackpack, true) : true;
    }

    public boolean isInspectInteractionShowStorage() {
        InventorySections s = getInspectInteractionSections();
        return s != null ? getOrDefault(s.showStorage, true) : true;
    }

    public boolean isInspectInteractionShowHotbar() {
        InventorySections s = getInspectInteractionSections();
        return s != null ? getOrDefault(s.showHotbar, true) : true;
    }

    public boolean isInspectInteractionShowArmor() {
        InventorySections s = getInspectInteractionSections();
        return s != null ? getOrDefault(s.showArmor, true) : true;
    }

    public boolean isInspectInteractionShowUtility() {
        InventorySections s = getInspectInteractionSections();
        return s != null ? getOrDefault(s.showUtility, true) : true;
    }

    /**
     * Unlike the other feature checks, a missing section or flag counts as enabled, and
     * hasBackpackAdminSectionsEnabled also treats a missing section object as enabled. It still
     * returns false when the section exists and none of its five flags is exactly true.
     */
    public boolean isBackpackAdminEnabled() {
        if (backpackAdminInteraction == null) {
            return true;
        }
        return getOrDefault(backpackAdminInteraction.enabled, true) && hasBackpackAdminSectionsEnabled();
    }

    /**
     * False when the section or flag is missing.
     */
    public boolean isBackpackAdminReadOnly() {
        return backpackAdminInteraction != null
                ? getOrDefault(backpackAdminInteraction.readOnly, false)
                : false;
    }

    /**
     * Only showBackpack defaults to true here. The other four admin getters default to false,
     * matching the BackpackAdminInteraction initializer and migration.
     */
    public boolean isBackpackAdminShowBackpack() {
        InventorySections s = getBackpackAdminSections();
        return s != null ? getOrDefault(s.showBackpack, true) : true;
    }

    public boolean isBackpackAdminShowStorage() {
        InventorySections s = getBackpackAdminSections();
        return s != null ? getOrDefault(s.showStorage, false) : false;
    }

    public boolean isBackpackAdminShowHotbar() {
        InventorySections s = getBackpackAdminSections();
        return s != null ? getOrDefault(s.showHotbar, false) : false;
    }

    public boolean isBackpackAdminShowArmor() {
        InventorySections s = getBackpackAdminSections();
        return s != null ? getOrDefault(s.showArmor, false) : false;
    }

    public boolean isBackpackAdminShowUtility() {
        InventorySections s = getBackpackAdminSections();
        return s != null ? getOrDefault(s.showUtility, false) : false;
    }

    /**
     * Passes true as the fallback, so a missing admin section object counts as having sections
     * enabled. Every other has-sections check passes false.
     */
    public boolean hasBackpackAdminSectionsEnabled() {
        return hasAnySectionEnabled(getBackpackAdminSections(), true);
    }

    /**
     * Reads whatToShowWhenUse of the basic open command. A missing section object counts as
     * nothing enabled.
     */
    public boolean hasOpenCommandSectionsEnabled() {
        return hasAnySectionEnabled(getInvBasicCommandSections(), false);
    }

    public boolean hasNpcInvSectionsEnabled() {
        return hasAnySectionEnabled(getNpcInvSections(), false);
    }

    public boolean hasBackpackInteractionSectionsEnabled() {
        return hasAnySectionEnabled(getBackpackInteractionSections(), false);
    }

    public boolean hasInspectInteractionSectionsEnabled() {
        return hasAnySectionEnabled(getInspectInteractionSections(), false);
    }

    /**
     * Returns "" for a null or blank message and returns the message alone when the prefix is
     * blank. Otherwise it joins the two with one space; for example the prefix "[OpenInv]" and the
     * message "Done." give "[OpenInv] Done.".
     */
    public String formatMessage(String message) {
        if (message == null || message.isBlank()) {
            return "";
        }
        String prefix = getPrefix();
        if (prefix == null || prefix.isBlank()) {
            return message;
        }
        return prefix + " " + message;
    }
    /**
     * Walks every section in a fixed order. It creates missing section objects, fills null fields
     * (and for most names and nodes also blank ones) with defaults, and clamps numbers to their
     * ranges. It then normalizes command routing and permission nodes. It returns true if anything
     * was altered, which makes loadInternal save the file. Each section must be non-null before
     * its fields are touched, and the two normalize passes rely on the fields before them being
     * filled.
     */
    private boolean applyDefaultsAndMigrate() {
        boolean changed = false;

        // Only an older version is bumped. A file claiming a newer version keeps its number and is
        // not rewritten for that reason.
        if (configVersion < currentConfigVersion) {
            configVersion = currentConfigVersion;
            changed = true;
        }

        if (settings == null) {
            settings = new Settings();
            changed = true;
        }

        // Only null is replaced, so an explicit false in the file is kept.
        if (settings.pluginEnable == null) {
            settings.pluginEnable = true;
            changed = true;
        }

        // Only null is replaced. A blank prefix stays blank, and formatMessage then prints
        // messages without a prefix.
        if (settings.prefix == null) {
            settings.prefix = "[OpenInv]";
            changed = true;
        }
        // A blank language is treated like a missing one. Other unknown names are left for
        // applyLanguageSetting to reject at runtime.
        if (settings.language == null || settings.language.isBlank()) {
            settings.language = "EN";
            changed = true;
        }

        if (commands == null) {
            commands = new Commands();
            changed = true;
        }
        // Blank or null names get their default here. normalizeCommandRouting later lowercases,
        // validates and deduplicates whatever is stored.
        if (commands.commandDefault == null || commands.commandDefault.isBlank()) {
            commands.commandDefault = "openinv";
            changed = true;
        }
        // Only a null list is replaced, so an empty list written as [] stays empty.
        if (commands.commandAliases == null) {
            commands.commandAliases = List.of();
            changed = true;
        }
        if (commands.commandAdmin == null || commands.commandAdmin.isBlank()) {
            commands.commandAdmin = "invadmin";
            changed = true;
        }
        if (commands.commandAdminAliases == null) {
            commands.commandAdminAliases = List.of();
            changed = true;
        }

        if (commands.commandBackpack == null || commands.commandBackpack.isBlank()) {
            commands.commandBackpack = "backpack";
            changed = true;
        }
        if (commands.commandBackpackAliases == null) {
            commands.commandBackpackAliases = List.of();
            changed = true;
        }

        if (commands.commandInspect == null || commands.commandInspect.isBlank()) {
            commands.commandInspect = "inspect";
            changed = true;
        }
        if (commands.commandInspectAliases == null) {
            commands.commandInspectAliases = List.of();
            changed = true;
        }

        if (commands.commandNpcInv == null || commands.commandNpcInv.isBlank()) {
            commands.commandNpcInv = "invnpc";
            changed = true;
        }
        if (commands.commandNpcInvAliases == null) {
            commands.commandNpcInvAliases = List.of();
            changed = true;
        }

        if (commands.commandNpcAdmin == null || commands.commandNpcAdmin.isBlank()) {
            commands.commandNpcAdmin = "invnpcadmin";
            changed = true;
        }
        if (commands.commandNpcAdminAliases == null) {
            commands.commandNpcAdminAliases = List.of();
            changed = true;
        }

        if (commands.commandBackpackAdmin == null || commands.commandBackpackAdmin.isBlank()) {
            commands.commandBackpackAdmin = "backpackadmin";
            changed = true;
        }
        // The backpack admin list is the only one filled with a non-empty default. Because only
        // null is replaced, writing [] in the file removes "bpadmin".
        if (commands.commandBackpackAdminAliases == null) {
            commands.commandBackpackAdminAliases = List.of("bpadmin");
            changed = true;
        }
        if (commands.commandInvClear == null || commands.commandInvClear.isBlank()) {
            commands.commandInvClear = "invclear";
            changed = true;
        }
        if (commands.commandInvClearAliases == null) {
            commands.commandInvClearAliases = List.of();
            changed = true;
        }
        if (commands.commandAdminInvClear == null || commands.commandAdminInvClear.isBlank()) {
            commands.commandAdminInvClear = "invclearadmin";
            changed = true;
        }
        if (commands.commandAdminInvClearAliases == null) {
            commands.commandAdminInvClearAliases = List.of();
            changed = true;
        }

        // The enable flags replace null only, so an explicit false in the file switches a command
        // off and stays that way.
        if (commands.enableCommandDefault == null) {
            commands.enableCommandDefault = true;
            changed = true;
        }
        if (commands.enableCommandAdmin == null) {
            commands.enableCommandAdmin = true;
            changed = true;
        }
        if (commands.enableCommandBackpack == null) {
            commands.enableCommandBackpack = true;
            changed = true;
        }
        if (commands.enableCommandBackpackAdmin == null) {
            commands.enableCommandBackpackAdmin = true;
            changed = true;
        }
        if (commands.enableCommandInspect == null) {
            commands.enableCommandInspect = true;
            changed = true;
        }
        if (commands.enableCommandNpcInv == null) {
            commands.enableCommandNpcInv = true;
            changed = true;
        }
        if (commands.enableCommandNpcAdmin == null) {
            commands.enableCommandNpcAdmin = true;
            changed = true;
        }
        if (commands.enableCommandInvClear == null) {
            commands.enableCommandInvClear = true;
            changed = true;
        }
        if (commands.enableCommandAdminInvClear == null) {
            commands.enableCommandAdminInvClear = true;
            changed = true;
        }
        // Runs after every name and alias field above is filled, so the routing pass sees the
        // final values. A rename it makes, for example for a duplicate, also marks the file for
        // saving.
        if (normalizeCommandRouting()) {
            changed = true;
        }

        if (permission == null) {
            permission = new Permission();
            changed = true;
        }
        // Null or blank nodes get their default here. normalizePermissionNodes later trims the
        // filled value and checks it against PermissionValidation.
        if (permission.permissionUse == null || permission.permissionUse.isBlank()) {
            permission.permissionUse = "openinv.use";
            changed = true;
        }
        if (permission.permissionReload == null || permission.permissionReload.isBlank()) {
            permission.permissionReload = "openinv.reload";
            changed = true;
        }
        if (permission.permissionAdmin == null || permission.permissionAdmin.isBlank()) {
            permission.permissionAdmin = "openinv.admin";
            changed = true;
        }
        if (permission.permissionBackpackAdmin == null || permission.permissionBackpackAdmin.isBlank()) {
            permission.permissionBackpackAdmin = "openinv.backpackadmin";
            changed = true;
        }
        if (permission.permissionInvClear == null || permission.permissionInvClear.isBlank()) {
            permission.permissionInvClear = "openinv.clear";
            changed = true;
        }
        if (permission.permissionAdminInvClear == null || permission.permissionAdminInvClear.isBlank()) {
            permission.permissionAdminInvClear = "openinv.adminclear";
            changed = true;
        }
        if (permission.permissionNpcInv == null || permission.permissionNpcInv.isBlank()) {
            permission.permissionNpcInv = "openinv.npcinv";
            changed = true;
        }
        if (permission.permissionNpcAdmin == null || permission.permissionNpcAdmin.isBlank()) {
            permission.permissionNpcAdmin = "openinv.npcadmin";
            changed = true;
        }

        if (invBasicCommandSettings == null) {
            invBasicCommandSettings = new OpenCommandSettings();
            changed = true;
        }
        // The blocking sub-object has to exist before its flag and node are read. Its default flag
        // for the basic open command is true.
        if (invBasicCommandSettings.blockingInteractionInInventories == null) {
            invBasicCommandSettings.blockingInteractionInInventories = new BlockingInteractionInInventories();
            changed = true;
        }
        if (invBasicCommandSettings.blockingInteractionInInventories.blockingWhenInventoryOpen == null) {
            invBasicCommandSettings.blockingInteractionInInventories.blockingWhenInventoryOpen = true;
            changed = true;
        }
        // Only null is replaced, so an empty bypass node is kept here. The NPC section below
        // replaces blank values as well.
        if (invBasicCommandSettings.blockingInteractionInInventories.blockingInteractionPermission == null) {
            invBasicCommandSettings.blockingInteractionInInventories.blockingInteractionPermission = "openinv.blocking.bypass";
            changed = true;
        }

        if (invBasicCommandSettings.distanceLimitations == null) {
            invBasicCommandSettings.distanceLimitations = new DistanceLimitations();
            changed = true;
        }
        if (invBasicCommandSettings.distanceLimitations.enableDistanceLimitations == null) {
            invBasicCommandSettings.distanceLimitations.enableDistanceLimitations = true;
            changed = true;
        }
        // Null becomes 32 and negatives become 0; for example -5 is stored as 0. Positive values
        // are kept at any size.
        if (invBasicCommandSettings.distanceLimitations.maxDistanceBlocks == null) {
            invBasicCommandSettings.distanceLimitations.maxDistanceBlocks = 32;
            changed = true;
        } else if (invBasicCommandSettings.distanceLimitations.maxDistanceBlocks < 0) {
            invBasicCommandSettings.distanceLimitations.maxDistanceBlocks = 0;
            changed = true;
        }
        // Null only, like the blocking node: an empty bypass node survives migration.
        if (invBasicCommandSettings.distanceLimitations.bypassInvDistancePermission == null) {
            invBasicCommandSettings.distanceLimitations.bypassInvDistancePermission = "openinv.distance.bypass";
            changed = true;
        }

        // A missing basic open section gets all five flags on, through the no-argument
        // InventorySections constructor.
        if (invBasicCommandSettings.whatToShowWhenUse == null) {
            invBasicCommandSettings.whatToShowWhenUse = new InventorySections();
            changed = true;
        }
        if (invBasicCommandSettings.whatToShowWhenUse.showBackpack == null) {
            invBasicCommandSettings.whatToShowWhenUse.showBackpack = true;
            changed = true;
        }
        if (invBasicCommandSettings.whatToShowWhenUse.showStorage == null) {
            invBasicCommandSettings.whatToShowWhenUse.showStorage = true;
            changed = true;
        }
        if (invBasicCommandSettings.whatToShowWhenUse.showHotbar == null) {
            invBasicCommandSettings.whatToShowWhenUse.showHotbar = true;
            changed = true;
        }
        if (invBasicCommandSettings.whatToShowWhenUse.showArmor == null) {
            invBasicCommandSettings.whatToShowWhenUse.showArmor = true;
            changed = true;
        }
        if (invBasicCommandSettings.whatToShowWhenUse.showUtility == null) {
            invBasicCommandSettings.whatToShowWhenUse.showUtility = true;
            changed = true;
        }

        if (npcInvCommandSettings == null) {
            npcInvCommandSettings = new NpcInvCommandSettings();
            changed = true;
        }
        // A missing flag becomes true, so an NPC section without the key is enabled after load.
        if (npcInvCommandSettings.enabled == null) {
            npcInvCommandSettings.enabled = true;
            changed = true;
        }
        if (npcInvCommandSettings.requireTargetNpc == null) {
            npcInvCommandSettings.requireTargetNpc = false;
            changed = true;
        }

        if (npcInvCommandSettings.blockingInteractionInInventories == null) {
            npcInvCommandSettings.blockingInteractionInInventories = new BlockingInteractionInInventories();
            changed = true;
        }
        if (npcInvCommandSettings.blockingInteractionInInventories.blockingWhenInventoryOpen == null) {
            npcInvCommandSettings.blockingInteractionInInventories.blockingWhenInventoryOpen = false;
            changed = true;
        }
        // Null and blank are both replaced with the NPC blocking bypass default, so this node is
        // never left empty.
        if (npcInvCommandSettings.blockingInteractionInInventories.blockingInteractionPermission == null
                || npcInvCommandSettings.blockingInteractionInInventories.blockingInteractionPermission.isBlank()) {
            npcInvCommandSettings.blockingInteractionInInventories.blockingInteractionPermission =
                    "openinv.npcinv.blocking.bypass";
            changed = true;
        }

        if (npcInvCommandSettings.distanceLimitations == null) {
            npcInvCommandSettings.distanceLimitations = new NpcDistanceLimitations();
            changed = true;
        }
        if (npcInvCommandSettings.distanceLimitations.enableDistanceLimitations == null) {
            npcInvCommandSettings.distanceLimitations.enableDistanceLimitations = true;
            changed = true;
        }
        // Null becomes 16 and negatives become 0.
        if (npcInvCommandSettings.distanceLimitations.maxDistanceBlocks == null) {
            npcInvCommandSettings.distanceLimitations.maxDistanceBlocks = 16;
            changed = true;
        } else if (npcInvCommandSettings.distanceLimitations.maxDistanceBlocks < 0) {
            npcInvCommandSettings.distanceLimitations.maxDistanceBlocks = 0;
            changed = true;
        }
        if (npcInvCommandSettings.distanceLimitations.bypassNpcInvDistancePermission == null
                || npcInvCommandSettings.distanceLimitations.bypassNpcInvDistancePermission.isBlank()) {
            npcInvCommandSettings.distanceLimitations.bypassNpcInvDistancePermission =
                    "openinv.npcinv.distance.bypass";
            changed = true;
        }

        if (npcInvCommandSettings.whatToShowWhenUse == null) {
            npcInvCommandSettings.whatToShowWhenUse = new InventorySections();
            changed = true;
        }
        // NPC defaults show storage and hotbar only. A new whatToShowWhenUse object created above
        // already has all flags true, so these null checks do not fire for it.
        if (npcInvCommandSettings.whatToShowWhenUse.showBackpack == null) {
            npcInvCommandSettings.whatToShowWhenUse.showBackpack = false;
            changed = true;
        }
        if (npcInvCommandSettings.whatToShowWhenUse.showStorage == null) {
            npcInvCommandSettings.whatToShowWhenUse.showStorage = true;
            changed = true;
        }
        if (npcInvCommandSettings.whatToShowWhenUse.showHotbar == null) {
            npcInvCommandSettings.whatToShowWhenUse.showHotbar = true;
            changed = true;
        }
        if (npcInvCommandSettings.whatToShowWhenUse.showArmor == null) {
            npcInvCommandSettings.whatToShowWhenUse.showArmor = false;
            changed = true;
        }
        if (npcInvCommandSettings.whatToShowWhenUse.showUtility == null) {
            npcInvCommandSettings.whatToShowWhenUse.showUtility = false;
            changed = true;
        }
        // Only a null list is replaced. Entries in a present list are not checked.
        if (npcInvCommandSettings.allowedNpcNamespaces == null) {
            npcInvCommandSettings.allowedNpcNamespaces = List.of();
            changed = true;
        }

        if (backpackInteraction == null) {
            backpackInteraction = new BackpackInteraction();
            changed = true;
        }
        if (backpackInteraction.enabled == null) {
            backpackInteraction.enabled = true;
            changed = true;
        }
        // Null becomes 4 and negatives become 0.
        if (backpackInteraction.maxDistanceBlocks == null) {
            backpackInteraction.maxDistanceBlocks = 4;
            changed = true;
        } else if (backpackInteraction.maxDistanceBlocks < 0) {
            backpackInteraction.maxDistanceBlocks = 0;
            changed = true;
        }
        // Double.isFinite rejects NaN and both infinities, so such values and null get the default
        // of 120, and finite values are then clamped to the 0–180 range below.
        if (backpackInteraction.minBehindAngleDegrees == null || !Double.isFinite(backpackInteraction.minBehindAngleDegrees)) {
            backpackInteraction.minBehindAngleDegrees = 120.0;
            changed = true;
        } else if (backpackInteraction.minBehindAngleDegrees < 0.0) {
            backpackInteraction.minBehindAngleDegrees = 0.0;
            changed = true;
        } else if (backpackInteraction.minBehindAngleDegrees > 180.0) {
            backpackInteraction.minBehindAngleDegrees = 180.0;
            changed = true;
        }
        // Null or blank becomes the interact default. normalizePermissionNodes later replaces an
        // invalid node the same way.
        if (backpackInteraction.permission == null || backpackInteraction.permission.isBlank()) {
            backpackInteraction.permission = "openinv.interact";
            changed = true;
        }
        if (backpackInteraction.requireTargetPlayer == null) {
            backpackInteraction.requireTargetPlayer = false;
            changed = true;
        }
        if (backpackInteraction.blockingInteractionInBackpack == null) {
            backpackInteraction.blockingInteractionInBackpack = false;
            changed = true;
        }
        // Backpack interaction defaults show only the backpack section. A newly created object
        // already has all flags set, so these null checks matter only for flags left null in the
        // file.
        if (backpackInteraction.whatToShowWhenOpenBackpack == null) {
            backpackInteraction.whatToShowWhenOpenBackpack = new InventorySections();
            changed = true;
        }
        if (backpackInteraction.whatToShowWhenOpenBackpack.showBackpack == null) {
            backpackInteraction.whatToShowWhenOpenBackpack.showBackpack = true;
            changed = true;
        }
        if (backpackInteraction.whatToShowWhenOpenBackpack.showStorage == null) {
            backpackInteraction.whatToShowWhenOpenBackpack.showStorage = false;
            changed = true;
        }
        if (backpackInteraction.whatToShowWhenOpenBackpack.showHotbar == null) {
            backpackInteraction.whatToShowWhenOpenBackpack.showHotbar = false;
            changed = true;
        }
        if (backpackInteraction.whatToShowWhenOpenBackpack.showArmor == null) {
            backpackInteraction.whatToShowWhenOpenBackpack.showArmor = false;
            changed = true;
        }
        if (backpackInteraction.whatToShowWhenOpenBackpack.showUtility == null) {
            backpackInteraction.whatToShowWhenOpenBackpack.showUtility = false;
            changed = true;
        }

        // The inspect section follows the same pattern: create if missing, fill flags, clamp the
        // distance, default the nodes.
        if (inspectInteraction == null) {
            inspectInteraction = new InspectInteraction();
            changed = true;
        }
        if (inspectInteraction.enabled == null) {
            inspectInteraction.enabled = true;
            changed = true;
        }
        if (inspectInteraction.enableDistanceLimitations == null) {
            inspectInteraction.enableDistanceLimitations = true;
            changed = true;
        }
        // Null becomes 20 and negatives become 0.
        if (inspectInteraction.maxDistanceBlocks == null) {
            inspectInteraction.maxDistanceBlocks = 20;
            changed = true;
        } else if (inspectInteraction.maxDistanceBlocks < 0) {
            inspectInteraction.maxDistanceBlocks = 0;
            changed = true;
        }
        if (inspectInteraction.permission == null || inspectInteraction.permission.isBlank()) {
            inspectInteraction.permission = "openinv.inspect";
            changed = true;
        }
        // Null and blank are both replaced, so this node is never empty after migration.
        if (inspectInteraction.bypassInspectDistancePermission == null || inspectInteraction.bypassInspectDistancePermission.isBlank()) {
            inspectInteraction.bypassInspectDistancePermission = "openinv.inspect.distance.bypass";
            changed = true;
        }
        if (inspectInteraction.requireTargetPlayer == null) {
            inspectInteraction.requireTargetPlayer = false;
            changed = true;
        }
        // Inspect defaults show hotbar, armor and utility and hide backpack and storage.
        if (inspectInteraction.whatToShowWhenInspect == null) {
            inspectInteraction.whatToShowWhenInspect = new InventorySections();
            changed = true;
        }
        if (inspectInteraction.whatToShowWhenInspect.showBackpack == null) {
            inspectInteraction.whatToShowWhenInspect.showBackpack = false;
            changed = true;
        }
        if (inspectInteraction.whatToShowWhenInspect.showStorage == null) {
            inspectInteraction.whatToShowWhenInspect.showStorage = false;
            changed = true;
        }
        if (inspectInteraction.whatToShowWhenInspect.showHotbar == null) {
            inspectInteraction.whatToShowWhenInspect.showHotbar = true;
            changed = true;
        }
        if (inspectInteraction.whatToShowWhenInspect.showArmor == null) {
            inspectInteraction.whatToShowWhenInspect.showArmor = true;
            changed = true;
        }
        if (inspectInteraction.whatToShowWhenInspect.showUtility == null) {
            inspectInteraction.whatToShowWhenInspect.showUtility = true;
            changed = true;
        }

        // The backpack admin section is handled last among the sections and has no distance or
        // permission fields of its own.
        if (backpackAdminInteraction == null) {
            backpackAdminInteraction = new BackpackAdminInteraction();
            changed = true;
        }
        if (backpackAdminInteraction.enabled == null) {
            backpackAdminInteraction.enabled = true;
            changed = true;
        }
        if (backpackAdminInteraction.readOnly == null) {
            backpackAdminInteraction.readOnly = false;
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack = new InventorySections();
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack.showBackpack == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack.showBackpack = true;
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack.showStorage == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack.showStorage = false;
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack.showHotbar == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack.showHotbar = false;
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack.showArmor == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack.showArmor = false;
            changed = true;
        }
        if (backpackAdminInteraction.whatToShowWhenOpenBackpack.showUtility == null) {
            backpackAdminInteraction.whatToShowWhenOpenBackpack.showUtility = false;
            changed = true;
        }

        // Runs last because it reads nodes from every section and sub-object filled above. Run any
        // earlier, it could reach a section that is still null.
        if (normalizePermissionNodes()) {
            changed = true;
        }

        return changed;
    }

    /**
     * Trims each node and replaces a blank or invalid one with its built-in node, except for the
     * basic open command's blocking and distance bypass nodes, which may stay empty. A change is
     * detected by comparing the result with the stored string, so trimming " openinv.use " to
     * "openinv.use" counts as a change and triggers a save.
     */
    private boolean normalizePermissionNodes() {
        boolean changed = false;

        String value;
        value = normalizePermissionNode(permission.permissionUse, "openinv.use", false);
        // The result is never null, so equals works even when the stored field was null; that case
        // counts as a change.
        changed |= !value.equals(permission.permissionUse);
        permission.permissionUse = value;

        value = normalizePermissionNode(permission.permissionReload, "openinv.reload", false);
        changed |= !value.equals(permission.permissionReload);
        permission.permissionReload = value;

        value = normalizePermissionNode(permission.permissionAdmin, "openinv.admin", false);
        changed |= !value.equals(permission.permissionAdmin);
        permission.permissionAdmin = value;

        value = normalizePermissionNode(permission.permissionBackpackAdmin, "openinv.backpackadmin", false);
        changed |= !value.equals(permission.permissionBackpackAdmin);
        permission.permissionBackpackAdmin = value;

        value = normalizePermissionNode(permission.permissionInvClear, "openinv.clear", false);
        changed |= !value.equals(permission.permissionInvClear);
        permission.permissionInvClear = value;

        value = normalizePermissionNode(permission.permissionAdminInvClear, "openinv.adminclear", false);
        changed |= !value.equals(permission.permissionAdminInvClear);
        permission.permissionAdminInvClear = value;

        value = normalizePermissionNode(permission.permissionNpcInv, "openinv.npcinv", false);
        changed |= !value.equals(permission.permissionNpcInv);
        permission.permissionNpcInv = value;

        value = normalizePermissionNode(permission.permissionNpcAdmin, "openinv.npcadmin", false);
        changed |= !value.equals(permission.permissionNpcAdmin);
        permission.permissionNpcAdmin = value;

        BlockingInteractionInInventories openBlocking = invBasicCommandSettings.blockingInteractionInInventories;
        // allowBlank is true here and for the distance bypass below, so an empty string is stored
        // instead of the default node. The NPC, backpack and inspect nodes pass false.
        value = normalizePermissionNode(openBlocking.blockingInteractionPermission, "openinv.blocking.bypass", true);
        changed |= !value.equals(openBlocking.blockingInteractionPermission);
        openBlocking.blockingInteractionPermission = value;

        DistanceLimitations openDistance = invBasicCommandSettings.distanceLimitations;
        value = normalizePermissionNode(openDistance.bypassInvDistancePermission, "openinv.distance.bypass", true);
        changed |= !value.equals(openDistance.bypassInvDistancePermission);
        openDistance.bypassInvDistancePermission = value;

        BlockingInteractionInInventories npcBlocking = npcInvCommandSettings.blockingInteractionInInventories;
        // With allowBlank false, an empty NPC node falls back to its default even though migration
        // already filled blanks; this also covers an invalid node.
        value = normalizePermissionNode(npcBlocking.blockingInteractionPermission, "openinv.npcinv.blocking.bypass", false);
        changed |= !value.equals(npcBlocking.blockingInteractionPermission);
        npcBlocking.blockingInteractionPermission = value;

        NpcDistanceLimitations npcDistance = npcInvCommandSettings.distanceLimitations;
        value = normalizePermissionNode(npcDistance.bypassNpcInvDistancePermission, "openinv.npcinv.distance.bypass", false);
        changed |= !value.equals(npcDistance.bypassNpcInvDistancePermission);
        npcDistance.bypassNpcInvDistancePermission = value;

        value = normalizePermissionNode(backpackInteraction.permission, "openinv.interact", false);
        changed |= !value.equals(backpackInteraction.permission);
        backpackInteraction.permission = value;

        value = normalizePermissionNode(inspectInteraction.permission, "openinv.inspect", false);
        changed |= !value.equals(inspectInteraction.permission);
        inspectInteraction.permission = value;

        value = normalizePermissionNode(inspectInteraction.bypassInspectDistancePermission, "openinv.inspect.distance.bypass", false);
        changed |= !value.equals(inspectInteraction.bypassInspectDistancePermission);
        inspectInteraction.bypassInspectDistancePermission = value;

        return changed;
    }

    /**
     * Trims first. An empty result yields "" or the fallback depending on allowBlank. A non-empty
     * value is kept only if PermissionValidation.isValidPermissionNode accepts it; otherwise the
     * fallback is returned, and the fallback itself is not validated.
     */
    private String normalizePermissionNode(String raw, String fallback, boolean allowBlank) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return allowBlank ? "" : fallback;
        }
        return PermissionValidation.isValidPermissionNode(value) ? value : fallback;
    }

    /**
     * Works in two passes. First each primary name is normalized in a fixed order (default, admin,
     * backpack, backpack admin, inspect, NPC, NPC admin, clear, admin clear), claiming its name so
     * a later duplicate is renamed. Then each alias list is filtered against all primary names and
     * against aliases claimed by earlier commands in the same order. Because primaries are settled
     * first, no alias can shadow any primary command, even one listed later.
     */
    private boolean normalizeCommandRouting() {
        boolean changed = false;
        // Collects the primary names as they are claimed. It is then passed to normalizeAliases so
        // that no alias equals any primary name.
        Set<String> commandNames = new LinkedHashSet<>();

        String value;
        value = uniqueCommandName(commands.commandDefault, "openinv", commandNames);
        changed |= !value.equals(commands.commandDefault);
        commands.commandDefault = value;

        value = uniqueCommandName(commands.commandAdmin, "invadmin", commandNames);
        changed |= !value.equals(commands.commandAdmin);
        commands.commandAdmin = value;

        value = uniqueCommandName(commands.commandBackpack, "backpack", commandNames);
        changed |= !value.equals(commands.commandBackpack);
        commands.commandBackpack = value;

        value = uniqueCommandName(commands.commandBackpackAdmin, "backpackadmin", commandNames);
        changed |= !value.equals(commands.commandBackpackAdmin);
        commands.commandBackpackAdmin = value;

        value = uniqueCommandName(commands.commandInspect, "inspect", commandNames);
        changed |= !value.equals(commands.commandInspect);
        commands.commandInspect = value;

        value = uniqueCommandName(commands.commandNpcInv, "invnpc", commandNames);
        changed |= !value.equals(commands.commandNpcInv);
        commands.commandNpcInv = value;

        value = uniqueCommandName(commands.commandNpcAdmin, "invnpcadmin", commandNames);
        changed |= !value.equals(commands.commandNpcAdmin);
        commands.commandNpcAdmin = value;

        value = uniqueCommandName(commands.commandInvClear, "invclear", commandNames);
        changed |= !value.equals(commands.commandInvClear);
        commands.commandInvClear = value;

        value = uniqueCommandName(commands.commandAdminInvClear, "invclearadmin", commandNames);
        changed |= !value.equals(commands.commandAdminInvClear);
        commands.commandAdminInvClear = value;

        // Shared by all alias lists, so each alias belongs to the first command in this order that
        // lists it. If both commandAliases and commandInspectAliases contain "i", only the default
        // command keeps it.
        Set<String> usedAliases = new HashSet<>();
        List<String> aliases;

        aliases = normalizeAliases(commands.commandDefault, commands.commandAliases, commandNames, usedAliases);
        // List.equals compares elements in order, so a dropped, lowercased or slash-stripped alias
        // counts as a change.
        changed |= !aliases.equals(commands.commandAliases);
        commands.commandAliases = aliases;

        aliases = normalizeAliases(commands.commandAdmin, commands.commandAdminAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandAdminAliases);
        commands.commandAdminAliases = aliases;

        aliases = normalizeAliases(commands.commandBackpack, commands.commandBackpackAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandBackpackAliases);
        commands.commandBackpackAliases = aliases;

        aliases = normalizeAliases(commands.commandBackpackAdmin, commands.commandBackpackAdminAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandBackpackAdminAliases);
        commands.commandBackpackAdminAliases = aliases;

        aliases = normalizeAliases(commands.commandInspect, commands.commandInspectAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandInspectAliases);
        commands.commandInspectAliases = aliases;

        aliases = normalizeAliases(commands.commandNpcInv, commands.commandNpcInvAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandNpcInvAliases);
        commands.commandNpcInvAliases = aliases;

        aliases = normalizeAliases(commands.commandNpcAdmin, commands.commandNpcAdminAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandNpcAdminAliases);
        commands.commandNpcAdminAliases = aliases;

        aliases = normalizeAliases(commands.commandInvClear, commands.commandInvClearAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandInvClearAliases);
        commands.commandInvClearAliases = aliases;

        aliases = normalizeAliases(commands.commandAdminInvClear, commands.commandAdminInvClearAliases, commandNames, usedAliases);
        changed |= !aliases.equals(commands.commandAdminInvClearAliases);
        commands.commandAdminInvClearAliases = aliases;

        return changed;
    }

    /**
     * Normalizes the raw name. If it is invalid or already claimed, it switches to the fallback,
     * and if the fallback is taken too it appends _2, _3 and so on. Example: commandDefault
     * "backpack" claims "backpack" first. commandBackpack "backpack" is then taken, its fallback
     * "backpack" is also taken, and it ends up as "backpack_2".
     */
    private String uniqueCommandName(String raw, String fallback, Set<String> used) {
        String candidate = normalizeCommandToken(raw);
        if (candidate == null || used.contains(candidate)) {
            candidate = fallback;
        }
        // Suffixes are built from the fallback, not from the raw value, and counting starts at 2
        // until a free name is found.
        if (used.contains(candidate)) {
            int suffix = 2;
            while (used.contains(candidate)) {
                candidate = fallback + "_" + suffix++;
            }
        }
        // Claimed here so every later primary name and every alias is checked against it.
        used.add(candidate);
        return candidate;
    }

    /**
     * Keeps each raw alias that normalizes to a valid token, is not any primary name and was not
     * claimed earlier, and preserves the order of first appearance. Example with command
     * "backpack": ["BP", "/bp", "backpack", "bag pack"] gives ["bp"], because "/bp" repeats "bp",
     * "backpack" is a primary name and "bag pack" contains a space.
     */
    private List<String> normalizeAliases(
            String commandName,
            List<String> rawAliases,
            Set<String> commandNames,
            Set<String> usedAliases
    ) {
        // A null or empty list gives an immutable empty list without touching usedAliases.
        if (rawAliases == null || rawAliases.isEmpty()) {
            return List.of();
        }
        List<String> normalized = new ArrayList<>();
        for (String raw : rawAliases) {
            String alias = normalizeCommandToken(raw);
            if (alias == null || alias.equals(commandName) || commandNames.contains(alias)) {
                continue;
            }
            // Set.add returns false for an alias already claimed, by this list or by an earlier
            // command's, so repeats are dropped without notice and the first one wins.
            if (usedAliases.add(alias)) {
                normalized.add(alias);
            }
        }
        // Returned as an immutable copy, so the stored list cannot be changed by later callers of
        // the getters.
        return List.copyOf(normalized);
    }

    /**
     * Trims, lowercases with Locale.ROOT and strips one leading slash, then returns the token only
     * if all of it matches COMMAND_TOKEN, otherwise null. For example " /OpenInv " becomes
     * "openinv"; "//inv" becomes "/inv" and fails; "open inv" fails because of the space.
     */
    private String normalizeCommandToken(String raw) {
        if (raw == null) {
            return null;
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.startsWith("/")) {
            value = value.substring(1);
        }
        return COMMAND_TOKEN.matcher(value).matches() ? value : null;
    }

    /**
     * Compares through the getters, so a null section on either side compares as its defaults. It
     * covers primary names, alias lists in order, the eight Permission nodes and the backpack and
     * inspect interaction nodes. Bypass nodes, enable flags and display settings are not compared,
     * so changing them never sets the restart flag.
     */
    private boolean hasSameCommandRouting(Config other) {
        // A missing instance to compare against is treated as different.
        if (other == null) {
            return false;
        }
        return getCommand().equals(other.getCommand())
                && getAdminCommand().equals(other.getAdminCommand())
                && getBackpackCommand().equals(other.getBackpackCommand())
                && getBackpackAdminCommand().equals(other.getBackpackAdminCommand())
                && getInspectCommand().equals(other.getInspectCommand())
                && getNpcInvCommand().equals(other.getNpcInvCommand())
                && getNpcAdminCommand().equals(other.getNpcAdminCommand())
                && getInvClearCommand().equals(other.getInvClearCommand())
                && getAdminInvClearCommand().equals(other.getAdminInvClearCommand())
                && getCommandAliases().equals(other.getCommandAliases())
                && getAdminCommandAliases().equals(other.getAdminCommandAliases())
                && getBackpackCommandAliases().equals(other.getBackpackCommandAliases())
                && getBackpackAdminCommandAliases().equals(other.getBackpackAdminCommandAliases())
                && getInspectCommandAliases().equals(other.getInspectCommandAliases())
                && getNpcInvCommandAliases().equals(other.getNpcInvCommandAliases())
                && getNpcAdminCommandAliases().equals(other.getNpcAdminCommandAliases())
                && getInvClearCommandAliases().equals(other.getInvClearCommandAliases())
                && getAdminInvClearCommandAliases().equals(other.getAdminInvClearCommandAliases())
                && getPermission().equals(other.getPermission())
                && getPermissionReload().equals(other.getPermissionReload())
                && getPermissionAdmin().equals(other.getPermissionAdmin())
                && getPermissionBackpackAdmin().equals(other.getPermissionBackpackAdmin())
                && getPermissionInvClear().equals(other.getPermissionInvClear())
                && getPermissionAdminInvClear().equals(other.getPermissionAdminInvClear())
                && getPermissionNpcInv().equals(other.getPermissionNpcInv())
                && getPermissionNpcAdmin().equals(other.getPermissionNpcAdmin())
                && getBackpackInteractionPermission().equals(other.getBackpackInteractionPermission())
                && getInspectInteractionPermission().equals(other.getInspectInteractionPermission());
    }

    /**
     * These private accessors return the nested object, or null when the enclosing section is
     * null, so each public getter handles both missing levels with a single null check.
     */
    private BlockingInteractionInInventories getInvBasicCommandBlocking() {
        return invBasicCommandSettings != null ? invBasicCommandSettings.blockingInteractionInInventories : null;
    }

    private DistanceLimitations getInvBasicCommandDistanceLimitations() {
        return invBasicCommandSettings != null ? invBasicCommandSettings.distanceLimitations : null;
    }

    private InventorySections getInvBasicCommandSections() {
        return invBasicCommandSettings != null ? invBasicCommandSettings.whatToShowWhenUse : null;
    }

    private BlockingInteractionInInventories getNpcInvBlocking() {
        return npcInvCommandSettings != null ? npcInvCommandSettings.blockingInteractionInInventories : null;
    }

    private NpcDistanceLimitations getNpcInvDistanceLimitations() {
        return npcInvCommandSettings != null ? npcInvCommandSettings.distanceLimitations : null;
    }

    private InventorySections getNpcInvSections() {
        return npcInvCommandSettings != null ? npcInvCommandSettings.whatToShowWhenUse : null;
    }

    /**
     * Backpack interaction and backpack admin both use a field named whatToShowWhenOpenBackpack,
     * but they are separate objects with separate values.
     */
    private InventorySections getBackpackInteractionSections() {
        return backpackInteraction != null ? backpackInteraction.whatToShowWhenOpenBackpack : null;
    }

    private InventorySections getInspectInteractionSections() {
        return inspectInteraction != null ? inspectInteraction.whatToShowWhenInspect : null;
    }

    private InventorySections getBackpackAdminSections() {
        return backpackAdminInteraction != null ? backpackAdminInteraction.whatToShowWhenOpenBackpack : null;
    }

    // ===================== CLASSES =====================
    private static class Settings {
        /**
         * Gson reads the flag under either key and writes it back under pluginEnable.
         */
        @SerializedName(value = "pluginEnable", alternate = "pluginEbable")
        private Boolean pluginEnable = true;
        private String prefix = "[Open Inventory]";
        private String language = "EN";
    }

    /**
     * Gson builds this section from its initializers, so keys missing from a parsed file keep
     * these values. A key present with null is instead filled later by applyDefaultsAndMigrate.
     */
    private static class Commands {
        private String commandDefault = "openinv";
        private List<String> commandAliases = List.of("inv", "open");
        private String commandAdmin = "invadmin";
        private List<String> commandAdminAliases = List.of();
        private String commandBackpack = "backpack";
        private List<String> commandBackpackAliases = List.of("bp");
        private String commandBackpackAdmin = "backpackadmin";
        private List<String> commandBackpackAdminAliases = List.of("bpadmin");
        private String commandInspect = "inspect";
        private List<String> commandInspectAliases = List.of("insp");
        private String commandNpcInv = "invnpc";
        private List<String> commandNpcInvAliases = List.of();
        private String commandNpcAdmin = "invnpcadmin";
        private List<String> commandNpcAdminAliases = List.of();
        private String commandInvClear = "invclear";
        private List<String> commandInvClearAliases = List.of();
        private String commandAdminInvClear = "invclearadmin";
        private List<String> commandAdminInvClearAliases = List.of();
        private Boolean enableCommandDefault = true;
        private Boolean enableCommandAdmin = true;
        private Boolean enableCommandBackpack = true;
        private Boolean enableCommandBackpackAdmin = true;
        private Boolean enableCommandInspect = true;
        private Boolean enableCommandNpcInv = true;
        private Boolean enableCommandNpcAdmin = true;
        private Boolean enableCommandInvClear = true;
        private Boolean enableCommandAdminInvClear = true;
    }

    /**
     * The eight nodes here are all compared on reload. Migration replaces blank, null or invalid
     * ones with these same defaults.
     */
    private static class Permission {
        private String permissionUse = "openinv.use";
        private String permissionReload = "openinv.reload";
        private String permissionAdmin = "openinv.admin";
        private String permissionBackpackAdmin = "openinv.backpackadmin";
        private String permissionInvClear = "openinv.clear";
        private String permissionAdminInvClear = "openinv.adminclear";
        private String permissionNpcInv = "openinv.npcinv";
        private String permissionNpcAdmin = "openinv.npcadmin";
    }

    /**
     * Each sub-object starts with its own defaults, so the basic open command blocks interaction,
     * limits distance to 32 and shows every section until the file says otherwise.
     */
    private static class OpenCommandSettings {
        private BlockingInteractionInInventories blockingInteractionInInventories = new BlockingInteractionInInventories();
        private DistanceLimitations distanceLimitations = new DistanceLimitations();
        private InventorySections whatToShowWhenUse = new InventorySections();
    }

    private static class NpcInvCommandSettings {
        private Boolean enabled = true;
        private Boolean requireTargetNpc = false;
        /**
         * Uses the two-argument constructor so the NPC section starts with blocking off and its
         * own bypass node, unlike the basic open command's defaults.
         */
        private BlockingInteractionInInventories blockingInteractionInInventories = new BlockingInteractionInInventories(false, "openinv.npcinv.blocking.bypass");
        private NpcDistanceLimitations distanceLimitations = new NpcDistanceLimitations();
        /**
         * Gson reads the list from any of the three keys and always writes it back under
         * allowedNpcNamespaces.
         */
        @SerializedName(value = "allowedNpcNamespaces", alternate = {"allowedNpcMods", "allowedNpcModIds"})
        private List<String> allowedNpcNamespaces = List.of();
        /**
         * Arguments are in constructor order: backpack, storage, hotbar, armor, utility. So the
         * NPC view starts with only storage and hotbar shown.
         */
        private InventorySections whatToShowWhenUse = new InventorySections(false, true, true, false, false);
    }

    /**
     * The flags are boxed Booleans so a JSON null can be told apart from false. Migration fills
     * nulls, and hasAnySectionEnabled treats them as off.
     */
    private static class InventorySections {
        private Boolean showBackpack;
        private Boolean showStorage;
        private Boolean showHotbar;
        private Boolean showArmor;
        private Boolean showUtility;

        /**
         * Gson uses this no-argument constructor when parsing, so a key missing from a parsed
         * section reads as true, even in sections whose initializer would use false.
         */
        private InventorySections() {
            this(true, true, true, true, true);
        }

        /**
         * Parameters are plain booleans, so every flag starts non-null when this constructor is
         * used directly.
         */
        private InventorySections(boolean showBackpack, boolean showStorage, boolean showHotbar, boolean showArmor, boolean showUtility) {
            this.showBackpack = showBackpack;
            this.showStorage = showStorage;
            this.showHotbar = showHotbar;
            this.showArmor = showArmor;
            this.showUtility = showUtility;
        }
    }

    /**
     * Shared by the basic open command and the NPC command. The no-argument constructor keeps the
     * field initializers: blocking on with the basic bypass node.
     */
    private static class BlockingInteractionInInventories {
        private Boolean blockingWhenInventoryOpen = true;
        private String blockingInteractionPermission = "openinv.blocking.bypass";

        private BlockingInteractionInInventories() {}

        /**
         * Used only for the NPC defaults, which pass false and the NPC blocking bypass node.
         */
        private BlockingInteractionInInventories(Boolean blockingWhenInventoryOpen, String blockingInteractionPermission) {
            this.blockingWhenInventoryOpen = blockingWhenInventoryOpen;
            this.blockingInteractionPermission = blockingInteractionPermission;
        }
    }

    /**
     * Gson uses this class's initializers when parsing, so a distanceLimitations object without
     * maxDistanceBlocks reads 32 before migration sees it.
     */
    private static class DistanceLimitations {
        private Boolean enableDistanceLimitations = true;
        private Integer maxDistanceBlocks = 32;
        /**
         * Gson reads the node from either key and writes it back under
         * bypassInvDistancePermission.
         */
        @SerializedName(value = "bypassInvDistancePermission", alternate = "bypassPermission")
        private String bypassInvDistancePermission = "openinv.distance.bypass";
    }

    private static class NpcDistanceLimitations {
        private Boolean enableDistanceLimitations = true;
        private Integer maxDistanceBlocks = 16;
        /**
         * Gson accepts any of the four keys for this node and writes it back under
         * bypassNpcInvDistancePermission.
         */
        @SerializedName(value = "bypassNpcInvDistancePermission", alternate = {"bypassNpcDistancePermission", "bypassInvDistancePermission", "bypassPermission"})
        private String bypassNpcInvDistancePermission = "openinv.npcinv.distance.bypass";
    }

    /**
     * Values here apply to a new file and to keys missing from a parsed section. Migration later
     * clamps maxDistanceBlocks and minBehindAngleDegrees to their ranges.
     */
    private static class BackpackInteraction {
        private Boolean enabled = true;
        private Integer maxDistanceBlocks = 4;
        /**
         * Degrees, kept within 0–180 by migration.
         */
        private Double minBehindAngleDegrees = 120.0;
        private String permission = "openinv.interact";
        private Boolean requireTargetPlayer = false;
        /**
         * Read through isBackpackInteractionReadOnly.
         */
        private Boolean blockingInteractionInBackpack = false;
        private InventorySections whatToShowWhenOpenBackpack = new InventorySections(true, false, false, false, false);
    }

    /**
     * The inspect section keeps its distance settings directly on this class instead of in a
     * nested limits object.
     */
    private static class InspectInteraction {
        private Boolean enabled = true;
        private Boolean enableDistanceLimitations = true;
        private Integer maxDistanceBlocks = 20;
        private String permission = "openinv.inspect";
        /**
         * Gson reads the node from either key and writes it back under
         * bypassInspectDistancePermission.
         */
        @SerializedName(value = "bypassInspectDistancePermission", alternate = "bypassPermission")
        private String bypassInspectDistancePermission = "openinv.inspect.distance.bypass";
        private Boolean requireTargetPlayer = false;
        /**
         * In constructor order: backpack and storage hidden, hotbar, armor and utility shown.
         */
        private InventorySections whatToShowWhenInspect = new InventorySections(false, false, true, true, true);
    }

    /**
     * Starts enabled and writable, showing only the backpack section. isBackpackAdminEnabled also
     * treats this whole section as enabled when it is missing.
     */
    private static class BackpackAdminInteraction {
        private Boolean enabled = true;
        private Boolean readOnly = false;
        private InventorySections whatToShowWhenOpenBackpack = new InventorySections(true, false, false, false, false);
    }
}
