/*
 * Immutable identity of a node: a dimension-qualified block key and a resource string, with an
 * origin flag and packed arm positions carried alongside. Equality and hashing use only the key
 * and the resource, so two instances at the same spot with the same resource are equal even if
 * their arms or worldgen flag differ.
 */
package com.galbeza.rustnodes.node;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Identity of a node independent of its block entity: dimension, position, resource and origin. */
public final class NodeLocation {
    private final BlockKey key;
    private final BlockPos pos;
    private final String resource;
    private final boolean worldgenManaged;
    private final long[] arms;

    public NodeLocation(ResourceKey<Level> dimension, BlockPos pos, String resource, boolean worldgenManaged) {
        this(dimension, pos, resource, worldgenManaged, new long[0]);
    }

    public NodeLocation(
            ResourceKey<Level> dimension,
            BlockPos pos,
            String resource,
            boolean worldgenManaged,
            long[] arms) {
        // Both constructors pass through here, and a null array becomes an empty one, so arms()
        // never returns null.
        this.arms = arms == null ? new long[0] : arms;
        this.pos = pos.m_7949_();
        this.key = BlockKey.of(dimension, this.pos);
        this.resource = resource;
        this.worldgenManaged = worldgenManaged;
    }

    public BlockKey key() {
        return key;
    }

    public ResourceKey<Level> dimension() {
        return key.dimension();
    }

    public BlockPos pos() {
        return pos;
    }

    public String resource() {
        return resource;
    }

    public boolean worldgenManaged() {
        return worldgenManaged;
    }

    /** Packed {@link BlockPos} longs of the decorative arms, or empty. */
    public long[] arms() {
        return arms;
    }

    public ChunkKey chunk() {
        // The arithmetic shift floors toward negative infinity: x = 35 gives chunk 2, and x = -1
        // gives chunk -1 rather than 0.
        return new ChunkKey(key.dimension(), pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof NodeLocation other
                && key.equals(other.key)
                && resource.equals(other.resource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, resource);
    }
}
