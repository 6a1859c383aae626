package com.galbeza.rustnodes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Launcher;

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
}
