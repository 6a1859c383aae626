/*
 * Tells whether this mod's features are part of a biome's own generation settings. The check is
 * true when any placed feature in any step has a key in the mod's namespace. The chunk and level
 * variants only choose which biome to sample and then delegate.
 */
package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.RustNodes;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class NativeCoverage {

    private NativeCoverage() { }

    public static boolean covers(ServerLevel level, Holder<Biome> biome) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        // Walks every decoration step's feature set for the biome and stops at the first match. A
        // feature without a registered key never matches.
        for (HolderSet<PlacedFeature> step : generator.m_223131_(biome).m_47818_()) {
            for (Holder<PlacedFeature> feature : step) {
                if (feature.m_203543_()
                        .filter(key -> RustNodes.MOD_ID.equals(key.m_135782_().m_135827_()))
                        .isPresent()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Muestrea el bioma en el centro del chunk, a media altura del nivel.
    public static boolean covers(ServerLevel level, ChunkAccess chunk) {
        ChunkPos pos = chunk.m_7697_();
        // Biome lookups use quart coordinates (block coordinate / 4). The sample sits at the
        // chunk's block x and z plus 8, halfway between the minimum build height and minimum plus
        // height.
        int quartY = QuartPos.m_175400_(level.m_141937_() + level.m_141928_() / 2);
        return covers(level, chunk.m_203495_(
                QuartPos.m_175400_(pos.m_45604_() + 8),
                quartY,
                QuartPos.m_175400_(pos.m_45605_() + 8)));
    }

    // Muestrea el bioma en el origen, al nivel del mar; null si la consulta falla.
    public static Boolean coversLevel(ServerLevel level) {
        try {
            return covers(level, level.m_203675_(0,
                    QuartPos.m_175400_(level.m_5736_()), 0));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
