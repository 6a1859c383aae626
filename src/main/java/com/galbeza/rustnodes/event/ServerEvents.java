/*
 * Ties the runtime to the logical server's lifecycle. The config is reloaded and the runtime
 * created before start, the service is started while the server starts, tasks are cancelled and
 * shutdown prepared on stopping, and the runtime is disposed once stopped. The runtime ticks at
 * the end of each server tick, and the command tree is registered with the dispatcher.
 */
package com.galbeza.rustnodes.event;

import com.galbeza.rustnodes.command.RustNodeCommand;
import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.node.NodeRuntime;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Lifecycle events for the logical server. */
public final class ServerEvents {
    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onAboutToStart(ServerAboutToStartEvent event) {
        // The reload comes before create so the new runtime is built from current settings.
        RustNodesConfig.reload();
        NodeRuntime.create(event.getServer());
    }

    @SubscribeEvent
    public static void onStarting(ServerStartingEvent event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime != null) {
            runtime.service().start();
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null) {
            return;
        }

        // Pending tasks are cancelled before the service prepares shutdown, while get() still
        // returns the runtime; it is only disposed in onStopped.
        runtime.tasks().cancelAll();
        runtime.service().prepareShutdown();
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        NodeRuntime.dispose();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases, so filtering on END ticks the runtime once per
        // server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime != null) {
            runtime.tick();
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        RustNodeCommand.register(event.getDispatcher());
    }
}
