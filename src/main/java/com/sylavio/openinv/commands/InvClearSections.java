/*
 * Turns the zone words of the inventory-clear command into a set of sections and empties the
 * matching containers. parse splits the input on whitespace and maps known words to Section values
 * regardless of case. It collects unknown words exactly as typed and builds a display list for the
 * reply. clearSections then empties each chosen container of an InventorySections. ParseResult
 * holds the outcome, and its hasInput flag separates "no zone words at all" from "some words were
 * given".
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.sylavio.openinv.inventory.InventorySections;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class InvClearSections {

    enum Section {
        STORAGE,
        HOTBAR,
        ARMOR,
        UTILITY,
        BACKPACK
    }

    /**
     * These are the accepted zone words in the order users see them. The switch in parse must be
     * kept in step with this list by hand.
     */
    static final List<String> AVAILABLE_ZONES = List.of(
        "all", "storage", "hotbar", "armor", "utility", "backpack");

    private InvClearSections() {}

    static String availableZonesString() {
        return String.join(", ", AVAILABLE_ZONES);
    }

    static ParseResult parse(String input, int startIndex) {
        // The zone words are the tokens from startIndex onward. If there are none, the result is
        // an empty set with hasInput false.
        List<String> tokens = extractZoneTokens(input, startIndex);
        if (tokens.isEmpty()) {
            return new ParseResult(EnumSet.noneOf(Section.class), List.of(), List.of(), false);
        }

        EnumSet<Section> sections = EnumSet.noneOf(Section.class);
        List<String> unknown = new ArrayList<>();
        // A LinkedHashSet drops repeats but keeps the order words were first seen, so "hotbar
        // armor hotbar" is displayed as "hotbar, armor".
        Set<String> display = new LinkedHashSet<>();
        boolean all = false;

        for (String raw : tokens) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // Matching uses the lowercased token, so "HOTBAR" is accepted, but an unknown word is
            // recorded in its original case.
            String token = raw.toLowerCase(Locale.ROOT);
            switch (token) {
                case "all" -> all = true;
                case "storage" -> {
                    display.add("storage");
                    sections.add(Section.STORAGE);
                }
                case "hotbar" -> {
                    display.add("hotbar");
                    sections.add(Section.HOTBAR);
                }
                case "armor" -> {
                    display.add("armor");
                    sections.add(Section.ARMOR);
                }
                case "utility" -> {
                    display.add("utility");
                    sections.add(Section.UTILITY);
                }
                case "backpack" -> {
                    display.add("backpack");
                    sections.add(Section.BACKPACK);
                }
                default -> unknown.add(raw);
            }
        }

        // "all" anywhere overrides the other words: the set becomes every Section and the display
        // shows only "all", so "armor all" reports "all". Unknown words collected in the loop are
        // still returned.
        if (all) {
            sections = EnumSet.allOf(Section.class);
            display.clear();
            display.add("all");
        }

        // hasInput is true whenever at least one token existed, even if every token was unknown.
        return new ParseResult(sections, unknown, new ArrayList<>(display), true);
    }

    static void clearSections(InventorySections inventory, EnumSet<Section> sections) {
        // A null inventory, a null set or an empty set leaves everything untouched.
        if (inventory == null || sections == null || sections.isEmpty()) {
            return;
        }

        if (sections.contains(Section.STORAGE)) {
            clearContainer(inventory.storage());
        }
        if (sections.contains(Section.HOTBAR)) {
            clearContainer(inventory.hotbar());
        }
        if (sections.contains(Section.ARMOR)) {
            clearContainer(inventory.armor());
        }
        if (sections.contains(Section.UTILITY)) {
            clearContainer(inventory.utility());
        }
        if (sections.contains(Section.BACKPACK)) {
            clearContainer(inventory.backpack());
        }
    }

    private static void clearContainer(ItemContainer container) {
        // A missing section container is skipped instead of failing, so the other chosen sections
        // are still cleared.
        if (container == null) {
            return;
        }
        container.clear();
    }

    private static List<String> extractZoneTokens(String input, int startIndex) {
        if (input == null || input.isBlank()) {
            return List.of();
        }
        // Trimming first stops leading whitespace from producing an empty first token. For
        // example, "  invclear  armor " splits into ["invclear", "armor"].
        String[] tokens = input.trim().split("\\s+");
        // With startIndex 1, a lone "invclear" gives a length of 1, so no zone tokens are
        // returned.
        if (tokens.length <= startIndex) {
            return List.of();
        }
        List<String> result = new ArrayList<>();
        for (int i = startIndex; i < tokens.length; i++) {
            result.add(tokens[i]);
        }
        return result;
    }

    static final class ParseResult {
        private final EnumSet<Section> sections;
        private final List<String> unknownZones;
        private final List<String> displayZones;
        private final boolean hasInput;

        ParseResult(EnumSet<Section> sections, List<String> unknownZones,
                    List<String> displayZones, boolean hasInput) {
            this.sections = sections;
            this.unknownZones = unknownZones;
            this.displayZones = displayZones;
            this.hasInput = hasInput;
        }

        EnumSet<Section> sections() {
            return sections;
        }

        List<String> unknownZones() {
            return unknownZones;
        }

        List<String> displayZones() {
            return displayZones;
        }

        boolean hasInput() {
            return hasInput;
        }

        String displayZonesString() {
            // An empty display list gives an empty string. Otherwise the zones are joined with
            // commas in the order they were first seen.
            return displayZones.isEmpty() ? "" : String.join(", ", displayZones);
        }
    }
}
