// Stand-in of the host's LevelChunk (not the game's code): a chunk loaded in a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
        super(pos, level.m_141937_(), level.m_141928_(), biome);
    }
}
