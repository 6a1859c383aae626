package com.galbeza.rustnodes.task;

import com.galbeza.rustnodes.node.NodeService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Genera cada chunk que falte en el cuadro y liquida los recién creados con
 * {@link NodeService#settleNewChunk}. Los chunks que ya existen no se tocan.
 */
public final class PregenerationTask extends ChunkTask {

    private final NodeService service;
    private final PlacedFeature feature;

    public PregenerationTask(CommandSourceStack source, ServerLevel level, Area area,
                             NodeService service, PlacedFeature feature) {
        // Only missing chunks are generated; existing ones are just read and counted as changed,
        // since both variants return true.
        super(Kind.PREGENERATE, source, level, area, Missing.GENERATE_TRACKED, true);
        this.service = service;
        this.feature = feature;
    }

    @Override
    protected boolean process(LevelChunk chunk) {
        return true; // chunk existente: nada que hacer
    }

    @Override
    protected boolean process(LevelChunk chunk, boolean generated) {
        if (generated) {
            service.settleNewChunk(level, chunk, feature);
        }
        // Always returns true, so every chunk processed counts as changed.
        return true;
    }
}
