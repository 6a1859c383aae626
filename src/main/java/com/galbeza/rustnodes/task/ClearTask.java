/*
 * Removes nodes chunk by chunk across an area, reading existing chunks from disk but never
 * generating missing ones, and adds the running count of removed nodes to the task's status text.
 */
package com.galbeza.rustnodes.task;

import com.galbeza.rustnodes.node.NodeService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Elimina los nodos de cada chunk del cuadrado. Solo procesa chunks que ya
 * existen: limpiar no genera mundo.
 */
public final class ClearTask extends ChunkTask {

    private final NodeService service;
    private long removed;

    public ClearTask(CommandSourceStack source, ServerLevel level, Area area,
                     NodeService service) {
        // The arguments mean SKIP with loadUnloaded: chunks stored on disk are loaded, and absent
        // ones are counted as skipped.
        super(Kind.CLEAR, source, level, area, false, true);
        this.service = service;
    }

    @Override
    protected boolean process(LevelChunk chunk) {
        int count = service.clearChunk(level, chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
        // When nothing is removed, the chunk stays clean and the base class counts it as skipped.
        if (count <= 0) {
            return false;
        }
        removed += count;
        // Marks the chunk dirty so the removal is saved.
        chunk.m_8092_(true);
        return true;
    }

    @Override
    protected String detail() {
        return " • nodos eliminados " + removed;
    }
}
