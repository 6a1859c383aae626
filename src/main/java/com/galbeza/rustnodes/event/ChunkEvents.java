/*
 * Forge event handlers that link chunk loading, unloading and saving to the node runtime, and each
 * one does nothing while no runtime exists. On chunk data load, node entries read from the chunk's
 * save tag are passed to WorldgenNodeRecorder. They are recorded by dimension when the level is a
 * ServerLevel, and otherwise by chunk coordinates only. Chunk load, unload and save events go to
 * the runtime's service.
 */
package com.galbeza.rustnodes.event;

import com.galbeza.rustnodes.node.NodeRuntime;
import com.galbeza.rustnodes.persistence.ChunkNodeNbt;
import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Persists node cells with their natural chunk data. */
public final class ChunkEvents {
    private ChunkEvents() {
    }

    @SubscribeEvent
    public static void onChunkDataLoad(ChunkDataEvent.Load event) {
        // With no runtime, the stored entries are not read at all, so nothing is recorded.
        if (NodeRuntime.get() == null) {
            return;
        }

        List<WorldgenNodeRecorder.Entry> stored = ChunkNodeNbt.read(event.getData());
        if (stored.isEmpty()) {
            return;
        }

        ChunkPos chunkPos = event.getChunk().m_7697_();
        // A non-server level has no dimension key here, so entries are recorded against the
        // chunk's x/z through recordUnresolved.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            for (WorldgenNodeRecorder.Entry node : stored) {
                WorldgenNodeRecorder.record(serverLevel.m_46472_(), node.pos(), node.resource(), node.arms());
            }
        } else {
            for (WorldgenNodeRecorder.Entry node : stored) {
                WorldgenNodeRecorder.recordUnresolved(chunkPos.f_45578_, chunkPos.f_45579_, node.pos(), node.resource(), node.arms());
            }
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        runtime.service().onChunkLoad(level, event.getChunk());
        // onChunkLoad runs on every load, and onNewChunk runs after it only for freshly generated
        // chunks.
        if (event.isNewChunk()) {
            runtime.service().onNewChunk(level, event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        runtime.service().onChunkUnload(level, event.getChunk());
    }

    @SubscribeEvent
    public static void onChunkDataSave(ChunkDataEvent.Save event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The service writes node state into the save tag carried by the event, which is the same
        // data object this class reads on load.
        runtime.service().writeChunk(level.m_46472_(), event.getChunk(), event.getData());
    }
}
