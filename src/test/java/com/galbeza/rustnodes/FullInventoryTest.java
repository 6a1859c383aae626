/*
 * Fills the player's inventory from a test iron node and checks that the stack that does not fit
 * lands as an item entity at the player. It starts its own game because the inventory stays full
 * afterwards.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Mining with a full inventory: its own world, as the inventory stays full. */
class FullInventoryTest {

    @Test
    void whatDoesNotFitIsDroppedAtThePlayer() throws Exception {
        Game game = Game.start(false);
        Path config = game.config("config.jsonc");
        // 64 per extraction and a zero cooldown: every break yields a full stack, and the node
        // refills at once.
        Files.writeString(config, Files.readString(config).replace("\"amount_per_extraction\": 1,", "\"amount_per_extraction\": 64,")
                .replace("\"cooldown_seconds\": 1800,", "\"cooldown_seconds\": 0,"));
        game.run("/rustnode reload", "/rustnode test iron");
        // 36 breaks fill 36 slots, and the 37th stack cannot fit.
        String[] breaks = new String[37];
        Arrays.fill(breaks, "break 0 64 3");
        assertTrue(game.run(breaks).strip().endsWith("0, 64, 3: minecraft:iron_ore"));
        String out = game.run("inventory", "entities 0 64 0 3");
        // With all 36 slots taken, the raw iron stack lies at the player's spot, 0.50 64.30 0.50.
        assertTrue(out.contains("36 huecos ocupados") && out.contains("minecraft:item 0.50 64.30 0.50")
                && out.contains("raw_iron"), out);
    }
}
