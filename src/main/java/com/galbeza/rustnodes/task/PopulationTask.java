package com.galbeza.rustnodes.task;

import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.node.NodeService;
import com.galbeza.rustnodes.worldgen.RetroactivePlacement;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Repoblación retroactiva del cuadro: en cada chunk existente vuelve a correr
 * la ronda de populado con su semilla determinista y absorbe los registros
 * resultantes como nodos.
 *
 * <p>Sin "generar mundo" ni {@code load_unloaded_chunks} solo se tratan los
 * chunks ya cargados. Con {@code load_unloaded_chunks} se leen también del
 * disco los que estén completos; con "generar mundo" se generan los que
 * faltan, que reciben el populado completo del chunk nuevo.</p>
 */
public final class PopulationTask extends ChunkTask {

    /** Sal de la ronda retroactiva de populado. */
    private static final long SALT = 8247625236253536112L;

    private final NodeService service;
    private final PlacedFeature feature;
    private long placed;

    public PopulationTask(CommandSourceStack source, ServerLevel level, Area area,
                          NodeService service, PlacedFeature feature,
                          Settings.Population settings, boolean generateMissing) {
        super(Kind.POPULATE, source, level, area,
                generateMissing ? Missing.GENERATE_TRACKED : Missing.SKIP,
                settings.load_unloaded_chunks);
        this.service = service;
        this.feature = feature;
    }

    @Override
    protected boolean process(LevelChunk chunk) {
        return process(chunk, false);
    }

    @Override
    protected boolean process(LevelChunk chunk, boolean generated) {
        int chunkX = chunk.m_7697_().f_45578_;
        int chunkZ = chunk.m_7697_().f_45579_;
        // A newly generated chunk gets the full population pass instead of the retroactive round.
        if (generated) {
            // Acaba de crearse: populado completo del chunk nuevo.
            int nodes = service.settleNewChunk(level, chunk, feature);
            placed += nodes;
            return nodes > 0;
        }
        // Chunk ya existente: ronda retroactiva + absorción de registros.
        RetroactivePlacement.run(level, feature, chunkX, chunkZ, SALT);
        int added = service.absorbRecords(level, chunkX, chunkZ);
        if (added <= 0) {
            // Always false here, so the chunk counts as skipped.
            return false; // sin registros: no se ensucia ningún chunk
        }
        placed += added;
        chunk.m_8092_(true);
        return true;
    }

    @Override
    protected String detail() {
        return " • nodos " + placed;
    }
}
