/*
 * Checks test nodes and their mining on one normal world: lifetime, extraction counts, exhaustion,
 * cooldowns, foreign blocks, unloading and restarts. One game is shared. config() rewrites every
 * resource's extractions, cooldown and cooldown_behavior in the shipped text, and can add extra
 * pattern cells, before reloading. Every test teleports to its own X ending in 008.5, so its test
 * node appears at X, 64, 3. Results are read as block names, inventory totals, or counts from
 * status taken before and after.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Test nodes and mining them on one normal world (grass at Y 62). Each test stands at its own X, so
 * a test node appears at (X, 64, 3) with its cross on Y 64; counts are read before and after.
 */
class MiningTest {

    private static Game game;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(false);
        base = Files.readString(game.config("config.jsonc"));
    }

    /** Every resource with these extractions and cooldown, this cooldown_behavior and these extra pattern cells. */
    private static void config(int extractions, int cooldown, String behavior, String... cells) throws Exception {
        // replaceAll sets the value for every resource at once. Each extra cell is inserted after
        // the (0, 0, -1) cell of every pattern that has one.
        String text = base.replaceAll("\"extractions\": \\d+", "\"extractions\": " + extractions)
                .replaceAll("\"cooldown_seconds\": \\d+", "\"cooldown_seconds\": " + cooldown)
                .replace("\"cooldown_behavior\": \"despawn\"", "\"cooldown_behavior\": \"" + behavior + "\"");
        for (String cell : cells) {
            text = text.replace("{ \"x\": 0, \"y\": 0, \"z\": -1 }", "{ \"x\": 0, \"y\": 0, \"z\": -1 }, " + cell);
        }
        game.configure(text);
    }

    /** The blocks at these positions ("x y z"), one per line, without the namespace. */
    private static String blocks(String... positions) {
        // One block query per position, so the result has one line per position, in order.
        return game.run(Arrays.stream(positions).map(pos -> "block " + pos).toArray(String[]::new))
                .replace("minecraft:", "").strip();
    }

    /** The cross of five around (x, y, 3). */
    private static String cross(int x, int y) {
        // The order is centre, +x, -x, +z, -z, matching five() when all five cells are equal.
        return blocks(x + " " + y + " 3", (x + 1) + " " + y + " 3", (x - 1) + " " + y + " 3", x + " " + y + " 4", x + " " + y + " 2");
    }

    private static String five(String block) {
        return String.join("\n", block, block, block, block, block);
    }

    /** How many of this item the player holds. */
    private static int held(String item) {
        // The trailing \b keeps "diamond" from also counting "diamond_ore" or other longer ids.
        Matcher matcher = Pattern.compile("(\\d+) minecraft:" + item + "\\b").matcher(game.run("inventory"));
        int count = 0;
        while (matcher.find()) {
            count += Integer.parseInt(matcher.group(1));
        }
        return count;
    }

    private static long status(String what) {
        return Game.number(game.run("/rustnode status"), what + ": (\\d+)");
    }

    @Test
    void testNodeStandsInFrontOfThePlayerForSixtySeconds() {
        game.run("tp 1008.5 63 0.5", "tick 20");
        long nodes = status("Nodos cargados");
        Game.has(game.run("/rustnode test"), "Nodo de prueba 'iron' en 1008, 64, 3 (desaparece en 60 s).");
        // The cross is iron ore, and the cell above the centre is untouched air.
        assertEquals(five("iron_ore") + "\nair", cross(1008, 64) + "\n" + blocks("1008 65 3"));
        Game.has(game.run("/rustnode test gold"), "Nodo de prueba 'gold' en 1008, 64, 5");
        // Both test nodes count as loaded.
        assertEquals(nodes + 2, status("Nodos cargados"));
        Game.has(game.run("/rustnode test"), "Ya existe un nodo en esa posición.");
        Game.has(game.run("/rustnode test hierro"), "Recurso desconocido: hierro");
        Game.has(game.run("/rustnode test netherite"), "El recurso 'netherite' no está permitido en esta dimensión.");
        // At 1199 ticks the node stands. Tick 1200, that is 60 s × 20, removes it and its count.
        game.run("tick 1199");
        assertEquals(five("iron_ore"), cross(1008, 64));
        game.run("tick 1");
        assertEquals(five("air"), cross(1008, 64));
        assertEquals(nodes, status("Nodos cargados"));
    }

    @Test
    void nodeGivesItsItemUntilExhaustedAndComesBackAfterTheCooldown() throws Exception {
        // Three extractions with a 5 s cooldown: two breaks give two raw gold and leave the ore
        // standing.
        config(3, 5, "static_exhausted");
        game.run("tp 2008.5 63 0.5", "/rustnode test gold");
        int gold = held("raw_gold");
        long cooldowns = status("cooldowns activos");
        Game.has(game.run("break 2008 64 3", "break 2009 64 3"), "2008, 64, 3: minecraft:gold_ore", "2009, 64, 3: minecraft:gold_ore");
        assertEquals(gold + 2, held("raw_gold"));
        // The third break exhausts the node, turning all five cells to stone and adding one
        // cooldown.
        Game.has(game.run("break 2007 64 3"), "2007, 64, 3: minecraft:stone");
        assertEquals(five("stone"), cross(2008, 64));
        assertEquals(cooldowns + 1, status("cooldowns activos"));
        // Exhausted cells stand: neither a break nor an explosion takes them, and they give nothing.
        Game.has(game.run("break 2008 64 4", "explode 2008 64 3 1"), "2008, 64, 4: minecraft:stone", "Explosión: 0 bloques destruidos");
        // Only the third break paid out, so the total is +3. The exhausted cells gave nothing.
        assertEquals(gold + 3, held("raw_gold"));
        // The cooldown is 5 s, or 100 ticks: at 99 the stone is still there, and at 100 the ore
        // returns.
        game.run("tick 99");
        assertEquals(five("stone"), cross(2008, 64));
        game.run("tick 1");
        assertEquals(five("gold_ore"), cross(2008, 64));
        assertEquals(cooldowns, status("cooldowns activos"));
        // The count starts again.
        Game.has(game.run("break 2008 64 3", "break 2008 64 3"), "2008, 64, 3: minecraft:gold_ore");
        assertEquals(gold + 5, held("raw_gold"));
    }

    @Test
    void despawnEmptiesTheCellsAndAZeroCooldownRefillsAtOnce() throws Exception {
        config(1, 5, "despawn");
        game.run("tp 3008.5 63 0.5", "/rustnode test diamond");
        int diamonds = held("diamond");
        // With one extraction and despawn, a single break empties all five cells.
        Game.has(game.run("break 3008 64 3"), "3008, 64, 3: minecraft:air");
        assertEquals(five("air"), cross(3008, 64));
        game.run("tick 100");
        assertEquals(five("diamond_ore"), cross(3008, 64));
        config(1, 0, "despawn");
        // With a zero cooldown, the block is already back in the break output. The two breaks
        // together give +2 diamonds.
        Game.has(game.run("break 3009 64 3"), "3009, 64, 3: minecraft:diamond_ore");
        assertEquals(diamonds + 2, held("diamond"));
    }

    @Test
    void aForeignBlockInACellIsLeftAlone() throws Exception {
        // An extra cell below the centre lands on the grass at 62, since standing at 62 puts the
        // node at 63.
        config(1, 5, "static_exhausted", "{ \"x\": 0, \"y\": -1, \"z\": 0 }");
        game.run("tp 4008.5 62 0.5");
        Game.has(game.run("/rustnode test emerald"), "Nodo de prueba 'emerald' en 4008, 63, 3");
        int emeralds = held("emerald");
        assertEquals("emerald_ore\ngrass_block", blocks("4008 63 3", "4008 62 3"));
        // Exhaustion turns the node's own cell to stone but leaves the grass in the extra cell.
        Game.has(game.run("break 4008 63 3"), "4008, 63, 3: minecraft:stone");
        assertEquals("grass_block", blocks("4008 62 3"));
        // Not the node's: it breaks as usual and gives nothing.
        Game.has(game.run("break 4008 62 3"), "4008, 62, 3: minecraft:air");
        assertEquals(emeralds + 1, held("emerald"));
        game.run("tick 100");
    }

    @Test
    void otherBlocksBreakAndExplodeAsUsual() {
        game.run("tp 5008.5 63 0.5");
        Game.has(game.run("break 5008 62 0", "break 5008 61 0"), "5008, 62, 0: minecraft:air", "5008, 61, 0: minecraft:air");
        // Power 1 in plain terrain destroys 6 blocks.
        Game.has(game.run("explode 5011 62 0 1"), "Explosión: 6 bloques destruidos");
        assertEquals("air\nair\nair", blocks("5011 62 0", "5011 61 0", "5012 62 0"));
    }

    @Test
    void aTestNodeLeavesNothingBehindWhenItsChunkUnloads() {
        game.run("tp 6008.5 63 0.5", "/rustnode test");
        assertEquals(five("iron_ore"), cross(6008, 64));
        // Leaving unloads the chunk, and returning shows the test node removed with all its cells
        // back to air.
        game.run("tp 7008.5 63 0.5", "tp 6008.5 63 0.5");
        assertEquals(five("air"), cross(6008, 64));
    }

    @Test
    void aCellOfTwoTestNodesGoesWithTheLastOfThem() {
        // The second node goes at z 5, so both nodes share the cell at z 4. After 1200 ticks the
        // first node is gone, but the shared cell stays with the second.
        game.run("tp 10008.5 63 0.5", "/rustnode test", "tick 600", "/rustnode test", "tick 600");
        assertEquals("air\niron_ore\niron_ore", blocks("10008 64 3", "10008 64 4", "10008 64 5"));
        game.run("tick 600");
        // When the second node expires at 60 s, the shared cell goes too.
        assertEquals("air\nair", blocks("10008 64 4", "10008 64 5"));
    }

    @Test
    void aCooldownRunsOnAcrossARestart() throws Exception {
        config(1, 5, "static_exhausted");
        // Filling one node at y 50 and breaking it starts a 100-tick cooldown, and 40 ticks of it
        // pass before the restart.
        game.run("tp 8008.5 63 0.5", "/rustnode fill 8008 50 3 8008 50 3 iron 1 confirm", "tick 3", "break 8008 50 3", "tick 40");
        long cooldowns = status("cooldowns activos");
        game.restart();
        // 40 + 59 ticks is still short of 100. The next tick ends it, so the server's downtime
        // does not count.
        game.run("tick 59");
        assertEquals(cooldowns, status("cooldowns activos"));
        game.run("tick 1");
        assertEquals(cooldowns - 1, status("cooldowns activos"));
    }

    @Test
    void aTestNodeTakesItsCooldownAlongWhenItGoes() throws Exception {
        config(1, 1800, "despawn");
        game.run("tp 9008.5 63 0.5");
        long cooldowns = status("cooldowns activos");
        // The test node expires after 1200 ticks and takes its 1800 s cooldown with it, so the
        // count returns to its earlier value.
        game.run("/rustnode test", "break 9008 64 3", "tick 1200");
        assertEquals(cooldowns, status("cooldowns activos"));
        game.run("/rustnode test");
        // A new test node at the same spot starts full, not on cooldown.
        assertEquals(five("iron_ore"), cross(9008, 64));
        game.run("break 9008 64 3");
        game.restart();
        // After a restart, the broken test node's cooldown is not counted, and a new node at the
        // spot is full again.
        assertEquals(cooldowns, status("cooldowns activos"));
        game.run("tp 9008.5 63 0.5", "/rustnode test");
        assertEquals(five("iron_ore"), cross(9008, 64));
    }
}
