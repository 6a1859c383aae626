/*
 * Mod entry point. The constructor loads the config first, then registers the world-gen features
 * on the mod event bus. It then registers three static event-handler classes on the global Forge
 * bus.
 */
package com.galbeza.rustnodes;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.event.ChunkEvents;
import com.galbeza.rustnodes.event.PlayerEvents;
import com.galbeza.rustnodes.event.ServerEvents;
import com.galbeza.rustnodes.worldgen.RustNodesFeatures;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(RustNodes.MOD_ID)
public final class RustNodes {

    public static final String MOD_ID = "rust_nodes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public RustNodes() {
        // Runs before every registration below, so the config is loaded before any feature or
        // handler is registered.
        RustNodesConfig.load();

        // Feature registration goes to the mod-specific bus, where registry events fire; gameplay
        // handlers go to the global Forge bus below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        RustNodesFeatures.register(modBus);

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Passing Class objects registers only their static @SubscribeEvent methods; instance
        // methods on these classes would not be picked up.
        forgeBus.register(ServerEvents.class);
        forgeBus.register(ChunkEvents.class);
        forgeBus.register(PlayerEvents.class);
    }
}
