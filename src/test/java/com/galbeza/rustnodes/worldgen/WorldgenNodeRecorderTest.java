/*
 * Exercises the static store of WorldgenNodeRecorder: nodes recorded by dimension and block
 * position are grouped by chunk, peek reads them without removing them, and drain removes them
 * once. Nodes recorded by chunk with no dimension leave through drainUnresolved only when the
 * given test accepts them.
 */
package com.galbeza.rustnodes.worldgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldgenNodeRecorderTest {

    private static final ResourceKey<Level> OVERWORLD = dimension("minecraft:overworld");
    private static final ResourceKey<Level> NETHER = dimension("minecraft:the_nether");

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(id));
    }

    /**
     * The recorder keeps its entries in static state, so each test empties it to start clean.
     */
    @AfterEach
    void clear() {
        WorldgenNodeRecorder.clearAll();
    }

    @Test
    void peekKeepsAChunksNodesAndDrainTakesThemOncePerDimension() {
        long[] arms = {new BlockPos(-2, 10, -5).m_121878_()};
        // Blocks -1 and -16 are both in chunk -1.
        WorldgenNodeRecorder.record(OVERWORLD, new BlockPos(-1, 10, -5), "iron", arms);
        WorldgenNodeRecorder.record(OVERWORLD, new BlockPos(-16, 20, -16), "gold", new long[0]);
        WorldgenNodeRecorder.record(NETHER, new BlockPos(-1, 10, -5), "netherite", new long[0]);

        // peek leaves both overworld nodes in place for the drain below.
        assertEquals(2, WorldgenNodeRecorder.peek(OVERWORLD, -1, -1).size());
        List<WorldgenNodeRecorder.Entry> drained = WorldgenNodeRecorder.drain(OVERWORLD, -1, -1);
        assertEquals(2, drained.size());
        WorldgenNodeRecorder.Entry iron = drained.stream().filter(e -> e.resource().equals("iron")).findFirst().orElseThrow();
        assertEquals(new BlockPos(-1, 10, -5), iron.pos());
        assertArrayEquals(arms, iron.arms());
        // A second drain of the same chunk finds nothing.
        assertEquals(List.of(), WorldgenNodeRecorder.drain(OVERWORLD, -1, -1));
        assertEquals(List.of(), WorldgenNodeRecorder.peek(OVERWORLD, 0, 0));
        // The nether node at the same block is kept apart and is still there.
        assertEquals("netherite", WorldgenNodeRecorder.drain(NETHER, -1, -1).get(0).resource());
    }

    @Test
    void unresolvedNodesLeaveOnlyWhenAccepted() {
        WorldgenNodeRecorder.recordUnresolved(3, 4, new BlockPos(50, 0, 70), "iron", new long[0]);
        WorldgenNodeRecorder.recordUnresolved(3, 4, new BlockPos(51, 0, 70), "gold", new long[0]);
        // Only iron passes, so gold stays for the last call, and the second call finds no iron
        // left.
        assertEquals("iron", WorldgenNodeRecorder.drainUnresolved(3, 4, e -> e.resource().equals("iron")).get(0).resource());
        assertEquals(List.of(), WorldgenNodeRecorder.drainUnresolved(3, 4, e -> e.resource().equals("iron")));
        assertEquals("gold", WorldgenNodeRecorder.drainUnresolved(3, 4, e -> true).get(0).resource());
    }
}
