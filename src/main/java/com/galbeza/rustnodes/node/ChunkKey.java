package com.galbeza.rustnodes.node;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Chunk coordinates within a dimension. */
public record ChunkKey(ResourceKey<Level> dimension, int x, int z) {
}
