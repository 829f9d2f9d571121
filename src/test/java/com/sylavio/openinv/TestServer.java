/*
 * Starts the plug-in from target/classes in an ExampleHost rooted at a given server folder and
 * gathers everything printed into one UTF-8 buffer. run feeds host lines and take hands back and
 * clears the buffer, so each call returns only its own output. editConfig rewrites config.json for
 * the next start to read.
 */
package com.sylavio.openinv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hypixel.hytale.server.core.plugin.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the plug-in from target/classes through the example host, as the server would, and runs host lines. */
final class TestServer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    final Path dataFolder;
    final String started;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ExampleHost host;

    TestServer(Path serverFolder) throws Exception {
        dataFolder = serverFolder.resolve("mods/Sylavio_OpenInv");
        // Autoflush lets each printed line reach the buffer before take reads it.
        host = new ExampleHost(Path.of("target/classes"), serverFolder, new PrintStream(output, true, StandardCharsets.UTF_8));
        started = take();
    }

    /** Runs the lines and gives back what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
        return take();
    }

    /**
     * Resetting after reading keeps one run's output out of the next.
     */
    private String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    /** Edits config.json in the data folder (written by an earlier start). */
    void editConfig(Consumer<JsonObject> edit) throws IOException {
        Path file = dataFolder.resolve("config.json");
        JsonObject config = GSON.fromJson(Files.readString(file), JsonObject.class);
        edit.accept(config);
        Files.writeString(file, GSON.toJson(config));
    }

    static void assertHas(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), () -> "expected \"" + text + "\" in:\n" + output);
        }
    }

    static void assertLacks(String output, String... unexpected) {
        for (String text : unexpected) {
            assertTrue(!output.contains(text), () -> "did not expect \"" + text + "\" in:\n" + output);
        }
    }
}
