/*
 * Checks ghost mode, where nodes are drawn by display entities with one interaction hitbox instead
 * of real blocks. The tests cover default and custom designs, mining with and without crack
 * animation, exhausted displays, reload switching, clearing and chunk unloading. One game is
 * shared. Before each test, user designs are deleted and the baseline config is reloaded; a test
 * may then reload with its own swaps. Each test teleports to its own X, 200 blocks apart, so nodes
 * and entities from one test do not show up in another's searches.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ghost mode (performance.advanced_visuals) through the launcher; each test works at its own spot, far from the others. */
class GhostModeTest {
    private static Game game;
    private static String baseline;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(false);
        // Iron is the resource with cooldown 1800, so only its cooldown drops to 5 s, or 100
        // ticks.
        baseline = Files.readString(game.config("config.jsonc"))
                .replace("\"advanced_visuals\": false", "\"advanced_visuals\": true")
                .replace("\"cooldown_seconds\": 1800", "\"cooldown_seconds\": 5"); // iron
    }

    /** Baseline config (ghost mode, iron cooldown 5 s) with the given text swaps, no designs, reloaded. */
    @BeforeEach
    void config() throws Exception {
        config(new String[0]);
    }

    private static void config(String... swaps) throws Exception {
        // Deletes user designs but keeps the shipped examples whose names start with "_", so each
        // test starts with no designs.
        try (var files = Files.list(game.config("designs"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".jsonc") && !f.getFileName().toString().startsWith("_")).toList()) Files.delete(file);
        }
        game.configure(baseline, swaps);
    }

    private static void design(String name, String json) throws Exception {
        Files.writeString(game.config("designs").resolve(name + ".jsonc"), json);
    }

    private static int count(String text, String part) {
        // With limit -1, a match at the very end still splits off an empty piece, so pieces minus
        // one equals the number of occurrences. Pattern.quote is needed because the searched texts
        // contain brackets.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static int rawIron() {
        // Adds up every raw iron stack in the inventory listing.
        Matcher m = Pattern.compile("(\\d+) minecraft:raw_iron").matcher(game.run("inventory"));
        int total = 0;
        while (m.find()) total += Integer.parseInt(m.group(1));
        return total;
    }

    /** n hits on the hitbox at that block, ten ticks apart. */
    private static String[] hits(int n, String pos) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) { lines.add("attack " + pos); lines.add("tick 10"); }
        return lines.toArray(String[]::new);
    }

    /**
     * The tags and block state that each default iron display carries.
     */
    private static final String IRON_DISPLAY = "[rust_nodes.iron, rust_nodes_display] {block_state={Name=\"minecraft:iron_ore\"}";

    @Test
    void patternIsDrawnByBlockDisplaysWithOneHitboxAndNoBlock() throws Exception {
        config("\"model_scale\": 1.0", "\"model_scale\": 0.5", "\"view_range\": 32.0", "\"view_range\": 64.0");
        String out = game.run("tp 0 63 0", "/rustnode test iron", "tick 1", "entities 0 64 3 1", "block 0 64 3");
        assertTrue(out.contains("Nodo de prueba 'iron' en 0, 64, 3"), out);
        // Five block displays at the node's centre, one per cell of the cross.
        assertEquals(5, count(out, "minecraft:block_display 0.50 64.50 3.50 " + IRON_DISPLAY), out);
        // offset (1, 0, 0) scaled 0.5 around its own centre; view_range 64 is vanilla 1.0
        assertTrue(out.contains("translation=[0.75f, -0.25f, -0.25f], scale=[0.5f"), out);
        // Every display gets the scaled view range.
        assertEquals(5, count(out, "view_range=1.0f"), out);
        // A single hitbox, 3 wide and 1 high, covers the whole cross from the block's bottom at y
        // 64.00.
        assertEquals(1, count(out, "minecraft:interaction 0.50 64.00 3.50 [rust_nodes.iron, rust_nodes_hitbox] {width=3.0f, height=1.0f"), out);
        // Ghost mode leaves air at the node's own position.
        assertTrue(out.endsWith("minecraft:air\n"), out);
    }

    @Test
    void designsByKeyAndByNameDrawTheirPartsAndHitbox() throws Exception {
        // A design file named after the resource key applies to iron with no config change.
        design("iron", """
                // by the resource key
                { "parts": [
                    { "type": "block", "block": "minecraft:amethyst_block", "offset": [0, -0.15, 0], "scale": [0.7, 0.7, 0.7], "rotation": [0, 90, 0], "brightness": 12 },
                    { "type": "item", "item": "minecraft:paper", "offset": [0.2, 0.25, 0.1], "scale": [0.5, 0.5, 0.5] } ],
                  "hitbox": { "width": 1.5, "height": 2.0, "y_offset": -0.5 } }""");
        design("shiny", "{ \"parts\": [ { \"type\": \"block\", \"block\": \"minecraft:gold_block\" } ] }");
        // Gold, whose cooldown is 2400, picks its design by name through the "design" field.
        Files.writeString(game.config("config.jsonc"), baseline.replace("\"cooldown_seconds\": 2400,", "\"cooldown_seconds\": 2400, \"design\": \"shiny\","));
        assertTrue(game.run("/rustnode reload").contains("2 diseños"));
        // Iron's model number from list must reappear as CustomModelData on the item part.
        Matcher model = Pattern.compile("rust_nodes:iron .* model (\\d+)").matcher(game.run("/rustnode list"));
        assertTrue(model.find());
        String out = game.run("tp 200 63 0", "/rustnode test iron", "/rustnode test gold", "tick 1", "entities 200 64 3 0.5");
        // A y offset of -0.15 plus the scaled block's own centring of -0.35 gives -0.5. The 90°
        // turn about y shows as a quaternion of 0.7071 on y and w.
        assertTrue(out.contains("block_display 200.50 64.50 3.50 [rust_nodes.iron, rust_nodes_display] {block_state={Name=\"minecraft:amethyst_block\"}, "
                + "transformation={translation=[-0.35f, -0.5f, 0.35f], scale=[0.7f, 0.7f, 0.7f], "
                + "left_rotation=[0.0f, 0.70710677f, 0.0f, 0.70710677f]"), out);
        assertTrue(out.contains("brightness={sky=12, block=12}"), out);
        assertTrue(out.contains("item_display 200.50 64.50 3.50 [rust_nodes.iron, rust_nodes_display] {item={id=\"minecraft:paper\", Count=1b, "
                + "tag={CustomModelData=" + model.group(1) + "}}, item_display=\"fixed\", transformation={translation=[0.2f, 0.25f, 0.1f]"), out);
        // The hitbox's y of 63.50 is the block bottom at 64.00 plus y_offset -0.5.
        assertTrue(out.contains("interaction 200.50 63.50 3.50 [rust_nodes.iron, rust_nodes_hitbox] {width=1.5f, height=2.0f"), out);
        // A design replaces the default ore display entirely.
        assertFalse(out.contains("iron_ore"), out);
        out = game.run("entities 200 64 5 0.5");
        assertTrue(out.contains("block_display 200.50 64.50 5.50 [rust_nodes.gold, rust_nodes_display] {block_state={Name=\"minecraft:gold_block\"}"), out);
        // A design without a hitbox gets a 1 × 1 box.
        assertTrue(out.contains("interaction 200.50 64.00 5.50 [rust_nodes.gold, rust_nodes_hitbox] {width=1.0f, height=1.0f"), out);
    }

    @Test
    void withCracksTheFirstHitMakesTheRealBlockAndBreakingItExtracts() {
        int before = rawIron();
        // With cracks on, one hit places the real ore block, and breaking it gives exactly one raw
        // iron.
        String out = game.run("tp 400 63 0", "/rustnode test iron", "tick 1", "attack 400 64 3", "block 400 64 3", "entities 400 64 3 2");
        assertTrue(out.endsWith("minecraft:iron_ore\n"), out);
        assertEquals("400, 64, 3: minecraft:air\n", game.run("break 400 64 3"));
        assertEquals(before + 1, rawIron());
    }

    @Test
    void anAnchorStaysWhileSwingingAndIsReleasedAfterTheGraceTicks() {
        game.run("tp 600 63 0", "/rustnode test iron", "tick 1", "attack 600 64 3", "tick 10", "attack 600 64 3");
        // Attacks 10 ticks apart keep the block. It is still there 11 idle ticks later.
        assertEquals("minecraft:iron_ore\n", game.run("tick 11", "block 600 64 3")); // idle 10 = mining_grace_ticks
        // One tick more releases it: the block reverts to air while the hitbox remains.
        String out = game.run("tick 1", "block 600 64 3", "entities 600 64 3 1");
        assertTrue(out.startsWith("minecraft:air\n") && out.contains("rust_nodes_hitbox"), out);
    }

    @Test
    void withoutCracksHitsMineAtTheDestroySpeedAndAPauseLosesTheProgress() throws Exception {
        // Without cracks, mining is counted from hits on the hitbox.
        config("\"animation_cracks\": true", "\"animation_cracks\": false");
        int before = rawIron();
        game.run("tp 800 63 0", "/rustnode test iron", "tick 1");
        game.run(hits(8, "800 64 3")); // iron ore, hardness 3: 90 ticks
        game.run("tick 12");
        // Eight hits cover 80 of the 90 ticks; the 12-tick pause between rounds resets progress,
        // so a second eight still yields nothing. The ninth hit reaches 90 ticks.
        game.run(hits(8, "800 64 3"));
        assertEquals(before, rawIron());
        game.run(hits(1, "800 64 3"));
        assertEquals(before + 1, rawIron());
        // Under the default despawn behaviour, the mined node leaves no entities behind.
        assertEquals("", game.run("entities 800 64 3 2"));
    }

    @Test
    void exhaustedShowsTheExhaustedBlockOrNothingUntilTheCooldownEnds() throws Exception {
        config("\"cooldown_behavior\": \"despawn\"", "\"cooldown_behavior\": \"static_exhausted\"");
        String out = game.run("tp 1000 63 0", "/rustnode test iron", "tick 1", "attack 1000 64 3", "break 1000 64 3", "entities 1000 64 3 2");
        // Exhausted, the cross is drawn as five stone displays with no hitbox, so it cannot be
        // hit.
        assertEquals(5, count(out, "[rust_nodes.iron, rust_nodes_display] {block_state={Name=\"minecraft:stone\"}"), out);
        assertFalse(out.contains("interaction"), out);
        // At 99 ticks the cooldown of 5 s, or 100 ticks, is not over. The next tick brings the ore
        // display and hitbox back.
        assertFalse(game.run("tick 99", "entities 1000 64 3 2").contains("iron_ore"));
        out = game.run("tick 1", "entities 1000 64 3 2");
        assertTrue(out.contains(IRON_DISPLAY) && out.contains("interaction") && !out.contains("stone"), out);

        // Back to despawn: nothing is drawn until the cooldown ends.
        config();
        game.run("tp 1200 63 0", "/rustnode test iron", "tick 1", "attack 1200 64 3", "break 1200 64 3");
        assertEquals("", game.run("entities 1200 64 3 2"));
        out = game.run("tick 100", "entities 1200 64 3 2");
        assertTrue(out.contains(IRON_DISPLAY) && out.contains("interaction"), out);
    }

    @Test
    void reloadSwitchesBetweenBlocksAndEntitiesAndRedrawsAChangedDesign() throws Exception {
        // With ghost mode off, the node is made of real blocks and has no entities.
        config("\"advanced_visuals\": true", "\"advanced_visuals\": false");
        game.run("tp 1400 63 0", "/rustnode test iron", "tick 1");
        assertEquals("minecraft:iron_ore\nminecraft:iron_ore\n", game.run("entities 1400 64 3 3", "block 1400 64 3", "block 1401 64 3"));
        config();
        // Turning ghost mode on by reload swaps the blocks for displays within a few ticks.
        String out = game.run("tick 5", "block 1400 64 3", "block 1401 64 3", "entities 1400 64 3 1");
        assertTrue(out.startsWith("minecraft:air\nminecraft:air\n") && count(out, IRON_DISPLAY) == 5 && out.contains("interaction"), out);
        // A changed design is redrawn after a reload, here as one amethyst display.
        design("iron", "{ \"parts\": [ { \"type\": \"block\", \"block\": \"minecraft:amethyst_block\" } ] }");
        game.run("/rustnode reload");
        out = game.run("tick 5", "entities 1400 64 3 1");
        assertTrue(count(out, "block_display") == 1 && out.contains("amethyst_block") && out.contains("interaction"), out);
        config("\"advanced_visuals\": true", "\"advanced_visuals\": false");
        assertEquals("minecraft:iron_ore\nminecraft:iron_ore\n", game.run("tick 5", "entities 1400 64 3 3", "block 1400 64 3", "block 1401 64 3"));
    }

    @Test
    void clearRemovesTheNodesEntities() {
        // Twenty ticks give the node time to spawn its entities.
        assertTrue(game.run("tp 1600 63 0", "/rustnode test iron", "tick 20", "entities 1600 64 3 1").contains("rust_nodes_hitbox"));
        // Radius 1 around chunk 100, 0 covers chunks 99 to 101 and -1 to 1.
        assertTrue(game.run("/rustnode clear radius 1 confirm", "tick 20").contains("limpieza completada"));
        // the box stays inside the cleared chunks (x 1584..1631, z -16..31), worldgen nodes included
        assertFalse(game.run("entities 1600 64 3 3", "entities 1608 0 8 23").contains("rust_nodes"));
    }

    @Test
    void theGhostNeverOverwritesAForeignBlock() {
        int before = rawIron();
        // Standing at 61 puts the node at 62, the grass level. Its centre cell already holds
        // grass, so the attack must not replace it.
        String out = game.run("tp 1800 61 0", "/rustnode test iron", "tick 1", "attack 1800 62 3", "tick 1", "block 1800 62 3", "entities 1800 62 3 1");
        assertTrue(out.contains("Nodo de prueba 'iron' en 1800, 62, 3") && out.contains("minecraft:grass_block\n") && out.contains("rust_nodes_hitbox"), out);
        // not materialised: it is mined through the hitbox instead
        game.run(hits(9, "1800 62 3"));
        // Nine hits of 10 ticks reach iron's 90 ticks through the hitbox.
        assertEquals(before + 1, rawIron());
        assertEquals("minecraft:grass_block\n", game.run("block 1800 62 3"));
    }

    @Test
    void unloadingTheChunkReleasesTheAnchorAndWipesTestNodes() {
        // The search box, 60 blocks around the chunk's low centre, reaches the chunk's other nodes
        // below the test node.
        String out = game.run("tp 2000 63 0", "/rustnode test iron", "tick 20", "entities 2008 0 8 60"); // below the test node
        Matcher hitbox = Pattern.compile("minecraft:interaction (\\S+) (\\S+) (\\S+) \\[rust_nodes").matcher(out);
        assertTrue(hitbox.find(), out);
        // Turns the hitbox into its block position. x and z are floored; y is already the block's
        // bottom, so a cast is enough.
        String pos = (int) Math.floor(Double.parseDouble(hitbox.group(1))) + " " + (int) Double.parseDouble(hitbox.group(2)) + " "
                + (int) Math.floor(Double.parseDouble(hitbox.group(3)));
        // The attack materialises that node's block.
        assertFalse(game.run("attack " + pos, "block " + pos).contains("minecraft:air"));
        // Going 600 blocks away unloads the chunk, and coming back reloads it. The anchored block
        // is gone, but the hitbox remains.
        out = game.run("tp 2600 63 0", "tp 2000 63 0", "tick 5", "block " + pos, "entities " + pos + " 1");
        assertTrue(out.contains("minecraft:air\n") && out.contains("rust_nodes_hitbox"), out);
        // The test node does not come back with the chunk.
        assertEquals("", game.run("entities 2000 64 3 1"));
    }
}
