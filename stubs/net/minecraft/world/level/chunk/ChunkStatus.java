// Stand-in of the host's chunk status names (not the game's code): stored chunks here are always finished.
package net.minecraft.world.level.chunk;

public final class ChunkStatus {
    /**
     * This is a plain name here, while the game's FULL is a ChunkStatus object.
     */
    public static final String FULL = "minecraft:full";

    private ChunkStatus() { }
}
