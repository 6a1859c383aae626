// Stand-in of the host's QuartPos (not the game's code).
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() { }

    /** Block coordinate to biome (quart) coordinate. */
    public static int m_175400_(int block) { return block >> 2; }
}
