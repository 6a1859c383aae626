package com.galbeza.rustnodes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A game folder run through the launcher, as an operator would type at its console. */
public final class Game {
    public final Path dir;
    private final boolean flat;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
    private Launcher launcher;

    private Game(Path dir, boolean flat) {
        this.dir = dir;
        this.flat = flat;
    }

    /** A fresh game folder, started. Only one game folder per JVM (one per test class). */
    public static Game start(boolean flat) throws Exception {
        Game game = new Game(Files.createTempDirectory("rustnodes"), flat);
        game.launcher = Launcher.start(game.dir, flat, game.out);
        return game;
    }

    /** Starts on a folder prepared beforehand (e.g. a config written before the first start). Same rule: one per JVM. */
    public static Game startIn(Path dir, boolean flat) throws Exception {
        Game game = new Game(dir, flat);
        game.launcher = Launcher.start(game.dir, flat, game.out);
        return game;
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        buffer.reset();
        for (String line : lines) {
            launcher.run(line);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Stops the server and starts a new one on the same folder. */
    public String restart() throws Exception {
        buffer.reset();
        launcher.stop();
        launcher = Launcher.start(dir, flat, out);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public Path config(String name) {
        return dir.resolve("config/rust_nodes").resolve(name);
    }

    /** Writes config.jsonc as the text with these replacements (pairs) and reloads it; asserts it applied. */
    public void configure(String text, String... swaps) throws Exception {
        for (int i = 0; i < swaps.length; i += 2) {
            text = text.replace(swaps[i], swaps[i + 1]);
        }
        Files.writeString(config("config.jsonc"), text);
        has(run("/rustnode reload"), "Configuración aplicada");
    }

    /** Runs the lines, then returns the loaded node count that status gives. */
    public int loaded(String... lines) {
        run(lines);
        return (int) number(run("/rustnode status"), "Nodos cargados: (\\d+)");
    }

    public static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "falta «" + part + "» en:\n" + out);
        }
    }

    /** The number in the first group of the pattern's first match. */
    public static long number(String out, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        assertTrue(matcher.find(), regex + " en:\n" + out);
        return Long.parseLong(matcher.group(1));
    }
}
