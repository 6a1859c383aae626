package com.galbeza.rustnodes.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// Rellenado retroactivo de nodos en chunks ya generados: una PlacedFeature puntual sobre la feature
// on-demand, con intentos por chunk y franja vertical dados.
public final class RetroactivePlacement {

    private RetroactivePlacement() { }

    public static PlacedFeature create(ServerLevel level, int minY, int maxY, int attempts) {
        Holder<ConfiguredFeature<?, ?>> configured = Holder.m_205709_(new ConfiguredFeature<>(
                RustNodesFeatures.RESOURCE_NODE_ON_DEMAND.get(), NoneFeatureConfiguration.f_67816_));
        // La franja se recorta a la altura del nivel; null si queda vacía.
        int low = Math.max(minY, level.m_141937_());
        int high = Math.min(maxY, level.m_151558_() - 1);
        if (low > high) {
            return null;
        }
        return new PlacedFeature(configured, List.of(
                CountPlacement.m_191628_(attempts),
                InSquarePlacement.m_191715_(),
                HeightRangePlacement.m_191692_(
                        VerticalAnchor.m_158922_(low),
                        VerticalAnchor.m_158922_(high))));
    }

    public static void run(ServerLevel level, PlacedFeature feature, int chunkX, int chunkZ, long salt) {
        // Semilla por chunk derivada de la semilla del mundo y de la sal; origen en la esquina del chunk, al fondo del nivel.
        long seed = mix(level.m_7328_() ^ salt ^ chunkX * 341873128712L ^ chunkZ * 132897987541L);
        RandomSource random = RandomSource.m_216335_(seed);
        // Origin y is the level bottom, but HeightRangePlacement replaces y, so it only anchors x
        // and z.
        BlockPos origin = new BlockPos(chunkX << 4, level.m_141937_(), chunkZ << 4);
        feature.m_226357_(level, level.m_7726_().m_8481_(), random, origin);
    }

    // Finalizador de SplitMix64 (el de SplittableRandom).
    private static long mix(long value) {
        long z = value + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
