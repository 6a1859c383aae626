package com.galbeza.rustnodes.node;

import com.galbeza.rustnodes.config.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

/** Turns the configured pattern into real block positions: chunk-fitting and arm placement. */
public final class NodeShape {
    /** No decorative blocks. */
    public static final long[] NO_ARMS = new long[0];

    /** Keeps any pattern offset within one chunk, so every arm cell stays in the node's chunk. */
    private static final int MAX_FIT_RADIUS = 7;

    private NodeShape() {
    }

    /** Effective chunk-fitting radius: 0 with advanced visuals, otherwise the pattern radius capped at {@link #MAX_FIT_RADIUS}. */
    public static int armRadius(Settings settings) {
        // Advanced visuals turns arm placement off entirely: a radius of 0 makes placeArms return
        // no arms.
        return settings.performance.advanced_visuals ? 0 : Math.min(MAX_FIT_RADIUS, settings.visual.patternRadius());
    }

    /**
     * Draws a footprint center that keeps a pattern of {@code radius} blocks inside {@code origin}'s
     * 16×16 chunk. A center that already fits is returned unchanged.
     */
    public static BlockPos fit(BlockPos origin, int radius, RandomSource random) {
        if (radius <= 0) {
            return origin;
        }
        // Number of valid local coordinates per axis; radius 7 gives 16 - 14 = 2, so local 7 or 8.
        // A radius of 8 or more gives a span of 0 or less, which nextInt rejects.
        int span = 16 - (2 * radius);
        // Masking off the low four bits gives the chunk's minimum block coordinate, also for
        // negatives: -3 maps to -16.
        int chunkMinX = origin.m_123341_() & ~15;
        int chunkMinZ = origin.m_123343_() & ~15;
        int localX = origin.m_123341_() - chunkMinX;
        int localZ = origin.m_123343_() - chunkMinZ;
        boolean fitsX = localX >= radius && localX <= 15 - radius;
        boolean fitsZ = localZ >= radius && localZ <= 15 - radius;
        if (fitsX && fitsZ) {
            return origin;
        }
        // Only the axis that does not fit is redrawn; the other keeps the original coordinate.
        int fittedX = fitsX ? origin.m_123341_() : chunkMinX + radius + random.m_188503_(span);
        int fittedZ = fitsZ ? origin.m_123343_() : chunkMinZ + radius + random.m_188503_(span);
        return new BlockPos(fittedX, origin.m_123342_(), fittedZ);
    }

    /**
     * Places the configured pattern around {@code center} and reports what was actually placed.
     * Cells outside the center's chunk, outside the world, blocked by {@code blocked}, already
     * placed, not replaceable by {@code definition} or whose placement fails are skipped.
     */
    public static long[] placeArms(
            LevelAccessor level,
            NodeDefinition definition,
            BlockPos center,
            RandomSource random,
            Settings settings,
            Predicate<BlockPos> blocked) {
        if (armRadius(settings) <= 0) {
            return NO_ARMS;
        }
        int originChunkX = center.m_123341_() >> 4;
        int originChunkZ = center.m_123343_() >> 4;
        List<Settings.Offset> pattern = settings.visual.effectivePattern();
        // Sized to the whole pattern as an upper bound; trimmed to the placed count on return.
        long[] placed = new long[pattern.size()];
        int count = 0;
        for (Settings.Offset offset : pattern) {
            // The center itself is the node block, not an arm.
            if (offset.x == 0 && offset.y == 0 && offset.z == 0) {
                continue;
            }
            BlockPos arm = center.m_7918_(offset.x, offset.y, offset.z);
            if (arm.m_123341_() >> 4 != originChunkX || arm.m_123343_() >> 4 != originChunkZ) {
                continue;
            }
            if (level.m_151570_(arm) || (blocked != null && blocked.test(arm))) {
                continue;
            }
            // Deduplicated by packed position, so a pattern listing the same offset twice places
            // it once.
            if (!placedIn(placed, count, arm.m_121878_())
                    && definition.canReplace(level.m_8055_(arm), random)
                    && level.m_7731_(arm, definition.state(), 2)) {
                placed[count++] = arm.m_121878_();
            }
        }
        return count == 0 ? NO_ARMS : Arrays.copyOf(placed, count);
    }

    private static boolean placedIn(long[] placed, int count, long pos) {
        for (int i = 0; i < count; i++) {
            if (placed[i] == pos) {
                return true;
            }
        }
        return false;
    }
}
