/*
 * Holds one process-wide runtime that builds a single node index and shares it with the node
 * service, alongside a task manager. A runtime is created per server and torn down when the server
 * stops or is replaced.
 */
package com.galbeza.rustnodes.node;

import com.galbeza.rustnodes.task.TaskManager;
import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder;

import net.minecraft.server.MinecraftServer;

/** Owns every subsystem for one running server and forwards the server-thread ticks. */
public final class NodeRuntime {
    private static volatile NodeRuntime instance;

    private final NodeIndex index = new NodeIndex();
    private final NodeService service;
    private final TaskManager tasks = new TaskManager();

    private NodeRuntime(MinecraftServer server) {
        this.service = new NodeService(server, index);
    }

    public static NodeRuntime get() {
        return instance;
    }

    public static void create(MinecraftServer server) {
        // Any earlier runtime is disposed before the new one is published, so two runtimes never
        // share the static slot.
        dispose();
        instance = new NodeRuntime(server);
    }

    public static void dispose() {
        NodeRuntime runtime = instance;
        // The slot is emptied before cleanup, so get() already returns null while the old tasks
        // are cancelled and the old index is cleared.
        instance = null;
        if (runtime != null) {
            runtime.tasks.cancelAll();
            runtime.index.clear();
        }
        // Recorder state is cleared even when no runtime existed.
        WorldgenNodeRecorder.clearAll();
    }

    public NodeService service() {
        return service;
    }

    public TaskManager tasks() {
        return tasks;
    }

    /** Ticks the tasks first, then the service. */
    public void tick() {
        tasks.tick();
        service.tick();
    }
}
