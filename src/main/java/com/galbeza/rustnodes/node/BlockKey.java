/*
 * Record naming a node cell by its dimension key plus the block position packed into a long. It
 * unpacks the position, derives the chunk coordinates, and round-trips through the text form
 * "dimension|pos" used for storage.
 */
package com.galbeza.rustnodes.node;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Unique identifier of a node cell: dimension + packed block position. */
public record BlockKey(ResourceKey<Level> dimension, long pos) {

    public static BlockKey of(ResourceKey<Level> dimension, BlockPos position) {
        return new BlockKey(dimension, position.m_121878_());
    }

    public BlockPos blockPos() {
        return BlockPos.m_122022_(pos);
    }

    public ChunkKey chunk() {
        BlockPos position = BlockPos.m_122022_(pos);
        // A shift by 4 is floor division by 16, so negative coordinates map correctly: x = -1
        // gives chunk -1 and x = -17 gives chunk -2.
        return new ChunkKey(dimension, position.m_123341_() >> 4, position.m_123343_() >> 4);
    }

    public String serialize() {
        // The packed long is written in decimal after the '|', so parse can read it back with
        // Long.parseLong.
        return dimension.m_135782_() + "|" + pos;
    }

    public static BlockKey parse(String text) {
        if (text == null) {
            return null;
        }
        int separator = text.indexOf('|');
        // A result of 0 or less rejects both text with no '|' and text with an empty dimension
        // part before it.
        if (separator <= 0) {
            return null;
        }
        // A null id means the text before '|' was not accepted as an identifier, and parse then
        // returns null instead of throwing.
        ResourceLocation id = ResourceLocation.m_135820_(text.substring(0, separator));
        if (id == null) {
            return null;
        }
        try {
            return new BlockKey(
                    ResourceKey.m_135785_(Registries.f_256858_, id),
                    Long.parseLong(text.substring(separator + 1)));
        } catch (NumberFormatException invalid) {
            return null;
        }
    }
}
