// Stand-in of the host's Mth (not the game's code).
package net.minecraft.util;

public final class Mth {
    private Mth() { }

    /** Random int between min and max, inclusive. */
    public static int m_216287_(RandomSource random, int min, int max) {
        // Gives min when min > max; the host's version throws there.
        return min >= max ? min : min + random.m_188503_(max - min + 1);
    }
}
