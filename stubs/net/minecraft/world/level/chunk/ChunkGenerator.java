// Stand-in of the host's ChunkGenerator (not the game's code): plain layered terrain, then the biome's
// placed features step by step; a flat generator runs no biome features.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class ChunkGenerator {
    /** Layers from the bottom of the level up: a block name and how many blocks of it. */
    private final List<Object> layers;
    private final boolean features;

    public ChunkGenerator(List<Object> layers, boolean features) {
        this.layers = layers;
        this.features = features;
    }

    /** BiomeGenerationSettings of a biome, as this generator runs them. */
    public BiomeGenerationSettings m_223131_(Holder<Biome> biome) {
        return features ? biome.m_203334_().generationSettings() : BiomeGenerationSettings.EMPTY;
    }

    public void fillTerrain(ServerLevel level, ChunkAccess chunk) {
        int y = level.m_141937_();
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        for (int i = 0; i < layers.size(); i += 2) {
            BlockState state = Blocks.byName((String) layers.get(i)).m_49966_();
            for (int n = 0; n < (Integer) layers.get(i + 1); n++, y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) chunk.setBlockState(new BlockPos(baseX + x, y, baseZ + z), state);
                }
            }
        }
    }

    /** Runs the chunk biome's placed features, step by step, from the chunk's bottom corner. */
    public void applyBiomeDecoration(ServerLevel level, ChunkAccess chunk) {
        BlockPos origin = new BlockPos(chunk.m_7697_().m_45604_(), level.m_141937_(), chunk.m_7697_().m_45605_());
        List<HolderSet<PlacedFeature>> steps = m_223131_(chunk.m_203495_(0, 0, 0)).m_47818_();
        for (int step = 0; step < steps.size(); step++) {
            int index = 0;
            for (Holder<PlacedFeature> feature : steps.get(step)) {
                // This seeds from the world seed, chunk, step and list position, unlike the game's
                // WorldgenRandom feature seed, so placements do not match the game's.
                long seed = level.m_7328_() ^ chunk.m_7697_().m_45588_() * 341873128712L ^ (step * 1000L + index++) * 132897987541L;
                feature.m_203334_().m_226357_(level, this, RandomSource.m_216335_(seed), origin);
            }
        }
    }
}
