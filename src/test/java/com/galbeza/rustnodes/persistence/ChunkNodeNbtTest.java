/*
 * Round-trips node entries through a chunk's NBT with ChunkNodeNbt: arms in another chunk or too
 * far from their node are dropped on read, a tag whose v is set to 2 reads as nothing, and writing
 * no nodes removes the tag.
 */
package com.galbeza.rustnodes.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder.Entry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ChunkNodeNbtTest {

    /**
     * Arms are stored as these long values.
     */
    private static long at(int x, int y, int z) {
        return new BlockPos(x, y, z).m_121878_();
    }

    @Test
    void nodesComeBackWithTheirArmsKeptInsideTheirChunk() {
        CompoundTag chunk = new CompoundTag();
        // 16 is in the next chunk and 8+3 too far from the centre: both arms are dropped on read.
        ChunkNodeNbt.write(chunk, List.of(
                new Entry(new BlockPos(8, 30, 8), "iron", new long[] {at(9, 30, 8), at(16, 30, 8), at(8, 30, 11)}),
                new Entry(new BlockPos(15, 40, 3), "gold", new long[0])));
        // The resource is stored with the rust_nodes namespace and read back as the bare name.
        assertEquals("rust_nodes:iron", chunk.m_128469_("rust_nodes").m_128437_("resources", 8).m_128778_(0));

        List<Entry> back = ChunkNodeNbt.read(chunk);
        assertEquals(2, back.size());
        assertEquals(new BlockPos(8, 30, 8), back.get(0).pos());
        assertEquals("iron", back.get(0).resource());
        assertArrayEquals(new long[] {at(9, 30, 8)}, back.get(0).arms());
        assertEquals(new BlockPos(15, 40, 3), back.get(1).pos());
        assertEquals("gold", back.get(1).resource());
        assertArrayEquals(new long[0], back.get(1).arms());
    }

    @Test
    void anEmptyChunkDropsTheTagAndAnUnknownVersionReadsAsNothing() {
        CompoundTag chunk = new CompoundTag();
        ChunkNodeNbt.write(chunk, List.of(new Entry(new BlockPos(1, 2, 3), "iron", new long[0])));
        // Overwriting the version field makes read discard the whole tag.
        chunk.m_128469_("rust_nodes").m_128405_("v", 2);
        assertTrue(ChunkNodeNbt.read(chunk).isEmpty());

        // The same chunk is reused: writing an empty list takes away the tag written above.
        ChunkNodeNbt.write(chunk, List.of());
        assertFalse(chunk.m_128425_("rust_nodes", 10));
    }
}
