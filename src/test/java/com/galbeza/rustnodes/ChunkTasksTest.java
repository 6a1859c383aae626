/*
 * Drives the chunk commands (pregenerate, populate, fill, clear) through one game started once for
 * the whole class, and checks the text those commands print. World state and task state carry over
 * between tests, so each test works on its own chunks or blocks (40..42, 60..61, 80..84, 90..94
 * and so on) and does not see another's nodes. Tests that edit the config restore the base text in
 * a finally block, and several end by checking that no task was left running.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The chunk tasks on a normal world; the player stands at 0 63 0 (chunks -2..2 loaded, stone up to Y 59). */
class ChunkTasksTest {

    /**
     * Shared by every test; nodes, cooldowns and the centre set by one test stay in the world for
     * the next.
     */
    private static Game game;
    /**
     * Base config text; config() with no edits writes it back unchanged.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(false);
        // Populate tries 16 times per chunk inside the stone; iron's cooldown is 5 s.
        base = Files.readString(game.config("config.jsonc"))
                .replace("\"min_y\": -64,", "\"min_y\": 0,").replace("\"max_y\": 256,", "\"max_y\": 50,")
                .replace("\"attempts_per_chunk\": 1,", "\"attempts_per_chunk\": 16,")
                .replace("\"cooldown_seconds\": 1800", "\"cooldown_seconds\": 5");
        // Loads the base once so every test starts from the edited heights, attempts and cooldown.
        config();
    }

    /** Writes the base config with these replacements (pairs) and reloads it. */
    private static void config(String... edits) throws Exception {
        game.configure(base, edits);
    }

    @Test
    void pregenerateCreatesOnlyTheMissingChunks() {
        // Area arguments are min X, max X, min Z, max Z in chunks: 40..41 by 0..0 is 2 chunks,
        // both new. Widening to 40..42 gives 3 processed, but only chunk 42 is created.
        Game.has(game.run("/rustnode pregenerate area 40 41 0 0", "tick 10"),
                "pregeneración completada: 2 chunks procesados (2 creados), 2 con cambios, 0 omitidos, 0 fallidos.");
        Game.has(game.run("/rustnode pregenerate area 40 42 0 0", "tick 10"),
                "pregeneración completada: 3 chunks procesados (1 creados)");
    }

    @Test
    void populatePreviewsThenPlacesAtTheConfiguredDensityOnce() {
        Game.has(game.run("/rustnode populate area 0 1 0 0"), "Vista previa: populate procesaría hasta 2 chunks");
        String first = game.run("/rustnode populate area 0 1 0 0 confirm", "tick 3");
        Game.has(first, "populate completada: 2 chunks procesados, 2 con cambios");
        // More than one node per chunk: attempts_per_chunk (16) rules, not the default 1.
        assertTrue(Game.number(first, "completada.* nodos (\\d+)\\.") > 2, first);
        // The same area a second time: both chunks are skipped and no node is added, so populate
        // acts on a chunk only once.
        Game.has(game.run("/rustnode populate area 0 1 0 0 confirm", "tick 3"), "0 con cambios, 2 omitidos, 0 fallidos • nodos 0.");
        // Chunks 60..61 lie outside the loaded chunks -2..2 and are skipped; only with generate
        // are they created and processed.
        Game.has(game.run("/rustnode populate area 60 61 0 0 confirm", "tick 5"), "2 chunks procesados, 0 con cambios, 2 omitidos");
        Game.has(game.run("/rustnode populate area 60 61 0 0 generate confirm", "tick 10"), "2 chunks procesados (2 creados)");
    }

    @Test
    void populateIsRefusedInADisabledDimensionWithoutResourcesAndPastItsLimit() throws Exception {
        try {
            // With max_chunks 4, chunks 0..4 make 5. Fill's block cuboid 0..80 spans chunks 0..5
            // (80 / 16 = 5), which makes 6.
            config("\"max_chunks\": 4096", "\"max_chunks\": 4",
                    "\"disabled_dimensions\": []\n", "\"disabled_dimensions\": [\"minecraft:the_nether\"]\n");
            Game.has(game.run("/rustnode populate area 0 4 0 0 confirm", "/rustnode fill 0 0 0 80 9 9 iron 1 confirm",
                            "/rustnode populate area 0 0 0 0 in minecraft:the_nether confirm"),
                    "El área tiene 5 chunks y el límite es 4 (population.max_chunks)",
                    "El área tiene 6 chunks y el límite es 4 (population.max_chunks)",
                    "populate está bloqueado en minecraft:the_nether (population.disabled_dimensions).");
            // Setting spawn_weight to 0 makes the nether refusal come from having no eligible
            // resource, not from the dimension being blocked.
            config("\"spawn_weight\": 1,", "\"spawn_weight\": 0,");
            Game.has(game.run("/rustnode populate area 0 0 0 0 in minecraft:the_nether confirm"),
                    "Ningún recurso con spawn_weight > 0 y allowed_blocks puede generarse en minecraft:the_nether.");
        } finally {
            // Restores the base so later tests keep the normal limits and dimensions.
            config();
        }
        Game.has(game.run("/rustnode status"), "Sin tareas activas.");
    }

    @Test
    void fillPutsNodesWithArmsOnlyOnAllowedBlocks() {
        // One column from stone (up to Y 59) through dirt and grass into the air.
        Game.has(game.run("/rustnode fill 8 55 40 8 70 40 iron 1 confirm", "tick 3"), "fill completada", "nodos 1/1.");
        List<Integer> ores = new ArrayList<>();
        for (int y = 55; y <= 70; y++) {
            if (game.run("block 8 " + y + " 40").contains("iron_ore")) {
                ores.add(y);
            }
        }
        assertEquals(1, ores.size(), ores.toString());
        int y = ores.get(0);
        assertTrue(y <= 59, ores.toString());
        // The node's four horizontal neighbours, x ± 1 and z ± 1, are its arms.
        Game.has(game.run("block 7 " + y + " 40", "block 9 " + y + " 40", "block 8 " + y + " 39", "block 8 " + y + " 41"),
                "minecraft:iron_ore\nminecraft:iron_ore\nminecraft:iron_ore\nminecraft:iron_ore");
    }

    @Test
    void fillRefusesUnknownOrForeignResourcesAndCuboidsOutsideTheWorld() {
        // netherite is valid but not allowed in the overworld, and Y 400..500 lies above the world
        // top of 319.
        Game.has(game.run("/rustnode fill 0 0 0 9 9 9 foo 3 confirm", "/rustnode fill 0 0 0 9 9 9 netherite 3 confirm",
                        "/rustnode fill 0 400 0 9 500 9 iron 3 confirm"),
                "Recurso desconocido: 'foo'.",
                "El recurso 'netherite' no está permitido en minecraft:overworld (campo dimensions).",
                "El cuboide queda fuera de la altura del mundo (-64..319).");
        Game.has(game.run("/rustnode status"), "Sin tareas activas.");
    }

    @Test
    void clearRemovesNodesTheirBlocksAndTheirState() {
        // Both blocks lie in chunk [1, 1] (27 / 16 = 1). Breaking the first starts a cooldown.
        game.run("/rustnode fill 20 30 20 20 30 20 iron 1 confirm", "tick 3", "/rustnode fill 27 30 27 27 30 27 iron 1 confirm",
                "tick 3", "break 20 30 20");
        long cooldowns = Game.number(game.run("/rustnode status"), "cooldowns activos: (\\d+)");
        Game.has(game.run("/rustnode clear area 1 1 1 1"), "Vista previa: clear eliminaría");
        String out = game.run("/rustnode clear area 1 1 1 1 confirm", "tick 3");
        assertTrue(Game.number(out, "completada.* nodos eliminados (\\d+)\\.") >= 2, out);
        Game.has(game.run("block 27 30 27", "block 28 30 27"), "minecraft:air\nminecraft:air");
        // Clearing the chunk also drops the broken node's cooldown, so the count falls by exactly
        // one.
        assertEquals(cooldowns - 1, Game.number(game.run("/rustnode status"), "cooldowns activos: (\\d+)"));
        Game.has(game.run("/rustnode clear area 1 1 1 1 confirm", "tick 3"), "nodos eliminados 0.");
    }

    @Test
    void oneTaskAtATimeAndItsControlsCountEveryChunkOnce() {
        // The running pregeneration blocks a second task. Pausing populate fails because none is
        // active, and a second pause reports that it is already paused.
        Game.has(game.run("/rustnode pregenerate area 80 84 0 4", "tick 2", "/rustnode populate area 0 0 0 0 confirm",
                        "/rustnode populate pause", "/rustnode pregenerate pause", "/rustnode pregenerate pause"),
                "Ya hay una tarea activa: pregeneración", "No hay una tarea de populate activa.",
                "Tarea pausada.", "La tarea ya está pausada.");
        // The 5 × 5 area of chunks 80..84 by 0..4 gives the total of 25.
        long before = Game.number(game.run("/rustnode pregenerate status"), "pausada\\) \\d+% • (\\d+)/25");
        long after = Game.number(game.run("tick 10", "/rustnode pregenerate status"), "pausada\\) \\d+% • (\\d+)/25");
        assertTrue(after - before <= 1, before + " -> " + after); // only the chunk in flight lands
        Game.has(game.run("/rustnode pregenerate resume", "tick 80"), "Tarea reanudada.",
                "pregeneración completada: 25 chunks procesados (25 creados), 25 con cambios, 0 omitidos, 0 fallidos.");
        // Cancelling fill fails because only the pregeneration is active; cancelling that one
        // leaves no task.
        Game.has(game.run("/rustnode pregenerate area 90 94 0 4", "tick 3", "/rustnode fill cancel",
                        "/rustnode pregenerate cancel", "/rustnode status", "/rustnode pregenerate status"),
                "No hay una tarea de fill activa.", "Tarea cancelada de forma segura.", "Sin tareas activas.",
                "No hay una tarea de pregeneración activa.");
    }

    @Test
    void radiusFormsCentreOnAtThenTheCentreThenThePlayer() {
        try {
            // "at 1600 16" gives chunk [1600 / 16, 16 / 16] = [100, 1]; radius 0 is that single
            // chunk.
            Game.has(game.run("/rustnode populate radius 0 at 1600 16"), "1 chunks [100, 1] → [100, 1] en minecraft:overworld");
            // The centre 1616 64 32 lies in chunk [101, 2], and chunk radius 1 covers [100, 1] to
            // [102, 3], 9 chunks. Fill's radius 2 counts blocks instead, giving 1614..1618, 62..66
            // and 30..34.
            Game.has(game.run("/rustnode center set 1616 64 32 in minecraft:the_nether", "/rustnode populate radius 1",
                            "/rustnode clear radius 0", "/rustnode fill radius 2 netherite 1"),
                    "9 chunks [100, 1] → [102, 3] en minecraft:the_nether",
                    "1 chunks [101, 2] → [101, 2] de minecraft:the_nether",
                    "en [1614 62 30] → [1618 66 34] de minecraft:the_nether");
        } finally {
            game.run("/rustnode center clear");
        }
        // With no centre and no "at", the player at 0 63 0 gives chunk [0, 0].
        Game.has(game.run("/rustnode populate radius 0"), "1 chunks [0, 0] → [0, 0] en minecraft:overworld");
    }

    @Test
    void areaParsingAndLimits() {
        // The ±1875000 area is 3750001 chunks per axis, and 3750001² = 14062507500001, far above
        // 16384.
        Game.has(game.run("/rustnode pregenerate radius 1025", "/rustnode pregenerate area 3 2 0 0",
                        "/rustnode clear area -1875000 1875000 -1875000 1875000 confirm"),
                "1024", "El mínimo no puede ser mayor que el máximo en ningún eje.",
                "El área tiene 14062507500001 chunks y el límite es 16384 (tasks.max_chunks).");
        Game.has(game.run("/rustnode status"), "Sin tareas activas.");
    }

    @Test
    void placedNodesAndTheirCooldownSurviveARestart() throws Exception {
        // A single node is placed, broken, and then 50 ticks pass before the restart.
        Game.has(game.run("/rustnode fill 8 30 -24 8 30 -24 iron 1 confirm", "tick 3", "break 8 30 -24", "tick 50"),
                "nodos 1/1.", "8, 30, -24: minecraft:air");
        game.restart();
        // The 5 s cooldown goes on in game time: 50 ticks before the stop and 60 after it.
        Game.has(game.run("block 8 30 -24", "tick 40", "block 8 30 -24"), "minecraft:air\nminecraft:air");
        // At 20 ticks per second, 5 s is 100 ticks. Ticks 90 and 110 fall on either side of it, so
        // the ore and its arm return only at the second check.
        Game.has(game.run("tick 20", "block 8 30 -24", "block 9 30 -24"), "minecraft:iron_ore\nminecraft:iron_ore");
    }
}
