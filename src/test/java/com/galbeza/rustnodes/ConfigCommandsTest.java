/*
 * Exercises the help, list, validate, reload, status, center and suggest console commands on one
 * game, started once for the class on a normal, non-flat world. The shipped config.jsonc text is
 * kept as defaults. Each test that rewrites the file puts that text back and reloads in a finally
 * block, so every test sees the five default resources whatever order they run in. Output is
 * matched by substring through Game.has, so the expected strings are fragments of the Spanish
 * console messages, not whole lines.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.config.ValidationReport;
import com.galbeza.rustnodes.node.NodeCatalog;
import com.galbeza.rustnodes.node.NodeDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration and information commands on one normal start. */
class ConfigCommandsTest {
    private static Game game;
    /**
     * Every edit below is a String.replace on this text. A fragment that does not appear verbatim
     * leaves the text unchanged without any error.
     */
    private static String defaults;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(false);
        defaults = Files.readString(game.config("config.jsonc"));
    }

    private static void write(String text) throws IOException {
        Files.writeString(game.config("config.jsonc"), text);
    }

    @Test
    void loadingWritesTheConfigFolderAndStartingAppliesIt() throws IOException {
        // These are the files the first start creates under config/rust_nodes, including a
        // last-good backup and the node id listing.
        for (String name : List.of("config.jsonc", "config.example.jsonc", "designs/README.txt",
                "designs/_example_crystal.jsonc", "designs/_example_resourcepack_model.jsonc",
                "examples/resourcepack/pack.mcmeta", "backup/last_good/config.jsonc", "node_ids.txt")) {
            assertTrue(Files.isRegularFile(game.config(name)), name);
        }
        // Right after a normal start, the backup holds the same text as the live config.
        assertEquals(defaults, Files.readString(game.config("backup/last_good/config.jsonc")));
        Game.has(Files.readString(game.config("node_ids.txt")), "rust_nodes:netherite");
    }

    @Test
    void helpWithOrWithoutTheWord() {
        String bare = game.run("/rustnode");
        Game.has(bare, "Comandos (permiso 2):", "/rustnode list — recursos configurados", "center clear — lo borra");
        // The help word is optional, so both forms must print identical text.
        assertEquals(bare, game.run("/rustnode help"));
    }

    @Test
    void listShowsTheFiveDefaults() {
        String out = game.run("/rustnode list");
        // Only iron is checked in full. Its model id comes from NodeDefinition.modelIdOf, so a
        // change there changes the expected line too.
        Game.has(out, "Recursos (5):", "rust_nodes:iron — Iron Ore → Raw Iron • peso 100 • cooldown 1800 s • "
                + "minecraft:overworld • model " + NodeDefinition.modelIdOf("rust_nodes:iron"),
                "rust_nodes:gold — ", "rust_nodes:diamond — ", "rust_nodes:emerald — ",
                "rust_nodes:netherite — Ancient Debris → Netherite Scrap • peso 1 • cooldown 5400 s • minecraft:the_nether");
        assertFalse(out.contains("inválido"), out);
    }

    @Test
    void aResourceWithAnUnknownBlockIsLeftOutOfTheCatalog() {
        // Builds the catalog straight from Settings, without the console.
        Settings settings = Settings.defaults();
        settings.resources.get("gold").block = "minecraft:no_such_ore";
        ValidationReport report = new ValidationReport();
        NodeCatalog catalog = NodeCatalog.build(settings, report);
        // One unknown block drops only gold, so 5 resources become 4, and the first error names
        // the path resources.gold.
        assertEquals(4, catalog.size());
        assertNull(catalog.get("gold"));
        assertEquals("resources.gold", report.errors().get(0).path());
    }

    @Test
    void validateReportsEachMistakeAndReloadAppliesOnlyAMendedConfig() throws IOException {
        try {
            // Three edits: an unknown key beside gold's 2400 s cooldown, diamond's block swapped
            // for an unknown one, and model_scale at 99. The first two are errors and the third is
            // a warning, hence 2 errors and 1 warning.
            write(defaults.replace("\"cooldown_seconds\": 2400", "\"cooldown_seconds\": 2400, \"cooldwn\": 5")
                    .replace("minecraft:diamond_ore", "minecraft:no_such_ore")
                    .replace("\"model_scale\": 1.0", "\"model_scale\": 99.0"));
            Game.has(game.run("/rustnode validate"), "[ERROR] resources.gold.cooldwn: clave desconocida",
                    "bloque desconocido 'minecraft:no_such_ore'", "[AVISO] visual.model_scale",
                    "Validación: 2 error(es), 1 aviso(s).");
            // A config with errors is refused, so list must still show the old diamond drop and
            // gold's 2400 s cooldown.
            Game.has(game.run("/rustnode reload"), "2 error(es) y NO se aplicó: se sigue usando «config.jsonc»");
            Game.has(game.run("/rustnode list"), "Diamond Ore → Diamond", "Raw Gold • peso 50 • cooldown 2400 s");
            // A valid edit to gold's cooldown does apply: 2400 becomes 1200.
            write(defaults.replace("\"cooldown_seconds\": 2400", "\"cooldown_seconds\": 1200"));
            Game.has(game.run("/rustnode reload"), "Configuración aplicada (5 recursos, 0 diseños, 0 avisos)");
            Game.has(game.run("/rustnode list"), "Raw Gold • peso 50 • cooldown 1200 s");
        } finally {
            write(defaults);
            game.run("/rustnode reload");
        }
    }

    @Test
    void statusSummarisesNodesSwitchesCentreConfigAndGeneration() throws IOException {
        String out = game.run("/rustnode status");
        // The node and cooldown counts vary between runs, so only their shape is matched.
        assertTrue(out.matches("(?s).*Nodos cargados: \\d+ • cooldowns activos: \\d+ • recursos: 5.*"), out);
        Game.has(out, "Visuales avanzados: no • inyección nativa: sí • chunks nuevos en caliente: sí • confirmación: sí",
                "Centro de referencia: ", "Configuración en uso: config.jsonc • diseños: 0",
                "Generación en minecraft:overworld: ", "Generación en minecraft:the_nether: ", "Sin tareas activas.");
        try {
            // Netherite is the resource with spawn_weight 1. At 0, its Nether generation line
            // disappears from status.
            write(defaults.replace("\"spawn_weight\": 1,", "\"spawn_weight\": 0,"));
            game.run("/rustnode reload");
            assertFalse(game.run("/rustnode status").contains("Generación en minecraft:the_nether"));
        } finally {
            write(defaults);
            game.run("/rustnode reload");
        }
    }

    @Test
    void centreIsSetShownClearedAndKeptAcrossARestart() throws Exception {
        Game.has(game.run("/rustnode center"), "Sin centro de referencia");
        // With no coordinates, the centre here becomes overworld 0 63 0.
        Game.has(game.run("/rustnode center set"), "Centro de referencia: minecraft:overworld 0 63 0.");
        Game.has(game.run("/rustnode center set 100 70 -200 in minecraft:the_nether"),
                "Centro de referencia: minecraft:the_nether 100 70 -200.");
        // The centre survives a restart on the same folder.
        game.restart();
        Game.has(game.run("/rustnode center"), "Centro de referencia: minecraft:the_nether 100 70 -200. Lo usan");
        // Coordinates without "in" fall back to the overworld.
        Game.has(game.run("/rustnode center set 5 6 7", "/rustnode center"), "minecraft:overworld 5 6 7. Lo usan");
        Game.has(game.run("/rustnode center clear"), "Centro de referencia borrado");
        Game.has(game.run("/rustnode center"), "Sin centro de referencia");
    }

    @Test
    void suggestOffersTheResourceKeys() {
        // Keys are offered in the config's order, separated by spaces.
        assertEquals("iron gold diamond emerald netherite", game.run("suggest /rustnode test ").strip());
    }
}
