/*
 * Holds the active translation table as static state and resolves message keys against it.
 * Defaults come from the bundled English resource when the class initializes. load() reads
 * lang_<LANGUAGE>.json from a data directory, first copying the bundled resource for that language
 * there if the file is absent, and rewrites the file when it repairs mis-encoded text. Lookups
 * fall back from the loaded table to the defaults and then to the key itself. setLanguage only
 * records the choice, so it must be called before load() to take effect.
 */
package com.sylavio.openinv.lang;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Lang {
    public enum Language {
        EN, FR, DE, ES, IT, RU, PT, TR, PH
    }

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Charset WINDOWS_1252 = Charset.forName("windows-1252");
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final String DEFAULT_RESOURCE = "/lang/en.json";
    private static final String LANG_RESOURCE_PREFIX = "/lang/";

    /**
     * Volatile so that a table swapped in by load() is seen by threads calling get(); the maps are
     * replaced whole and not edited in place.
     */
    private static volatile Language currentLanguage = Language.EN;
    private static volatile Map<String, String> translations;

    /**
     * Declared after LOGGER, GSON and MAP_TYPE because its initializer runs
     * loadDefaultsFromResources, which uses them; moving it above them would hit null fields
     * during class initialization.
     */
    private static volatile Map<String, String> defaultTranslations =
            Collections.unmodifiableMap(loadDefaultsFromResources());

    static {
        translations = defaultTranslations;
    }

    private Lang() {
    }

    public static void setLanguage(Language language) {
        currentLanguage = (language != null) ? language : Language.EN;
    }

    public static Language getLanguage() {
        return currentLanguage;
    }

    public static void load(Path dataDir) {
        if (dataDir == null) {
            translations = defaultTranslations;
            return;
        }

        try {
            Files.createDirectories(dataDir);
        } catch (IOException e) {
            LOGGER.atWarning().withCause(e).log("Failed to create language directory.");
            translations = defaultTranslations;
            return;
        }

        // Example: Language.DE gives lang_DE.json, using the upper-case enum name, while the
        // bundled resource it is copied from is /lang/de.json.
        Path langFile = dataDir.resolve("lang_" + currentLanguage.name() + ".json");

        // An existing file is never overwritten, so edits to it survive restarts. If the copy
        // fails it only logs, the read below then fails too, and the defaults are used.
        if (!Files.exists(langFile)) {
            copyDefaultLanguageFile(langFile, currentLanguage);
        }

        Map<String, String> loaded = readTranslations(langFile);
        translations = (loaded != null) ? loaded : defaultTranslations;
    }

    public static String get(String key) {
        String value = translations.get(key);
        if (value != null) {
            return value;
        }

        // Keys missing from both tables come back as the key itself, so a missing translation
        // shows up as its key instead of null; if the bundled defaults could not be loaded, every
        // lookup ends here.
        return defaultTranslations.getOrDefault(key, key);
    }

    public static String get(String key, Object... args) {
        String template = get(key);
        // Without arguments the template is returned unformatted, so a literal % in it does not
        // trip String.format.
        return args.length > 0 ? String.format(template, args) : template;
    }

    private static void copyDefaultLanguageFile(Path target, Language language) {
        String resourceName = getResourceName(language);

        try (InputStream in = getResourceStream(resourceName)) {
            if (in == null) {
                LOGGER.atWarning().log("Language resource not found: %s", resourceName);
                return;
            }

            Files.copy(in, target);
            LOGGER.atInfo().log("Created language file: %s", target.getFileName());
        } catch (IOException e) {
            LOGGER.atWarning().withCause(e).log("Failed to write language file: %s", target.getFileName());
        }
    }

    private static InputStream getResourceStream(String resourceName) {
        InputStream in = Lang.class.getResourceAsStream(resourceName);
        // A language with no bundled resource gets the English resource instead, so its copied
        // file holds English text under that language's file name.
        if (in == null && !resourceName.equals(DEFAULT_RESOURCE)) {
            LOGGER.atWarning().log("Language resource not found: %s, falling back to EN.", resourceName);
            in = Lang.class.getResourceAsStream(DEFAULT_RESOURCE);
        }
        return in;
    }

    private static Map<String, String> readTranslations(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Map<String, String> loaded = GSON.fromJson(reader, MAP_TYPE);
            // An empty file makes Gson return null, which load() treats as a failure, falling back
            // to the defaults.
            if (loaded == null) {
                return null;
            }

            Map<String, String> repaired = repairMojibake(loaded);
            // The file is rewritten only when the repair changed a value, so an unaffected file is
            // left untouched; the rewrite is pretty-printed, and its keys come out in HashMap
            // order.
            if (!repaired.equals(loaded)) {
                try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    GSON.toJson(repaired, MAP_TYPE, writer);
                }
                LOGGER.atInfo().log("Repaired legacy UTF-8 encoding in language file: %s", path.getFileName());
            }

            return repaired;
        } catch (IOException | JsonSyntaxException e) {
            LOGGER.atWarning().withCause(e).log("Failed to load language file: %s", path.getFileName());
            return null;
        }
    }

    private static Map<String, String> repairMojibake(Map<String, String> source) {
        Map<String, String> repaired = new HashMap<>(source.size());
        for (Map.Entry<String, String> entry : source.entrySet()) {
            repaired.put(entry.getKey(), repairMojibake(entry.getValue()));
        }
        return repaired;
    }

    // Undoes UTF-8 text that was wrongly decoded as windows-1252; keeps the original if the result is invalid.
    private static String repairMojibake(String value) {
        // Only strings containing one of these characters are converted, since UTF-8 lead bytes
        // misread as windows-1252 show up as them; example: é stored as bytes C3 A9 reads back as
        // Ã©.
        if (value == null
                || (!value.contains("Ã")
                && !value.contains("Â")
                && !value.contains("Ð")
                && !value.contains("Ñ")
                && !value.contains("Ä")
                && !value.contains("Å")
                && !value.contains("â"))) {
            return value;
        }

        // A character that windows-1252 cannot represent means the string is not purely
        // mis-decoded, and getBytes would replace it, so the value is kept.
        if (!WINDOWS_1252.newEncoder().canEncode(value)) {
            return value;
        }

        String repaired = new String(value.getBytes(WINDOWS_1252), StandardCharsets.UTF_8);
        // Bytes that are not valid UTF-8 decode to the replacement character, which marks genuine
        // text; example: German Ärger gives C4 followed by 'r', which is not a continuation byte,
        // so the original is kept.
        return repaired.indexOf('\uFFFD') >= 0 ? value : repaired;
    }

    private static Map<String, String> loadDefaultsFromResources() {
        try (InputStream in = Lang.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) {
                LOGGER.atWarning().log("Default language resource not found.");
                return new HashMap<>();
            }

            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, String> loaded = GSON.fromJson(reader, MAP_TYPE);
                return (loaded != null) ? loaded : new HashMap<>();
            }
        } catch (IOException | JsonSyntaxException e) {
            LOGGER.atWarning().withCause(e).log("Failed to load default language resources.");
            return new HashMap<>();
        }
    }

    private static String getResourceName(Language language) {
        // Example: Language.FR gives /lang/fr.json, and null gives the English default resource.
        return (language != null) ? LANG_RESOURCE_PREFIX + language.name().toLowerCase(Locale.ROOT) + ".json" : DEFAULT_RESOURCE;
    }
}
