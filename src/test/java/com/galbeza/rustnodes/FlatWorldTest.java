/*
 * Runs a flat world where native generation cannot place nodes in the overworld, and checks the
 * fallback that places them in newly loaded chunks. The shipped config is adjusted for flat
 * terrain: fallback_max_y becomes -58, and allowed blocks become grass and dirt. Each test reloads
 * that text with its own swaps through Game.configure. A ServerStartingEvent listener keeps the
 * server, so the queue test can hand chunks straight to NodeService.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbeza.rustnodes.node.NodeRuntime;
import com.galbeza.rustnodes.node.NodeService;

import java.nio.file.Files;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A flat world (grass at Y -61): the native feature does not run, new chunks get the fallback. */
class FlatWorldTest {

    private static Game game;
    private static String flat;
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // Registered before Game.start, so the listener is already on the bus when the server
        // starts.
        MinecraftForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> server = event.getServer());
        game = Game.start(true);
        // The flat-world settings the config text gives.
        flat = Files.readString(game.config("config.jsonc"))
                .replace("\"fallback_max_y\": 256", "\"fallback_max_y\": -58")
                .replace("\"allowed_blocks\": [\"minecraft:stone\", \"minecraft:deepslate\"]",
                        "\"allowed_blocks\": [\"minecraft:grass_block\", \"minecraft:dirt\"]");
    }

    private static void config(String... edits) throws Exception {
        game.configure(flat, edits);
    }

    @Test
    void newChunksGetFallbackNodesOnlyWithChunkLoadingEnabled() throws Exception {
        config();
        String status = game.run("/rustnode status");
        assertTrue(status.contains("Generación en minecraft:overworld: worldgen nativo NO actúa en este generador "
                + "→ colocación en chunks nuevos activa (chunk_loading_enabled)"), status);
        // Only the overworld is flat.
        assertTrue(status.contains("Generación en minecraft:the_nether: worldgen nativo ACTIVO"), status);
        // Teleporting to unvisited chunks loads new ones. With chunk loading on, nodes appear
        // there.
        assertTrue(game.loaded("tp 3000 -60 3000", "tick 20") > 0);
        config("\"chunk_loading_enabled\": true", "\"chunk_loading_enabled\": false");
        assertTrue(game.run("/rustnode status").contains("Generación en minecraft:overworld: worldgen nativo NO actúa "
                + "y chunk_loading_enabled está desactivado (usa populate o fill)"));
        // With chunk_loading_enabled off, fresh chunks at 6000 get no nodes.
        assertEquals(0, game.loaded("tp 6000 -60 6000", "tick 20"));
    }

    @Test
    void aFullFallbackQueueSkipsNewChunksForGood() throws Exception {
        // Chunks loaded without chunk_loading_enabled have no nodes and were never queued.
        config("\"chunk_loading_enabled\": true", "\"chunk_loading_enabled\": false");
        // Here the chunk around 9000 loads with placement off, so it holds no nodes.
        assertEquals(0, game.loaded("tp 9000 -60 9000", "tick 2"));
        config("\"fallback_attempts_per_chunk\": 1", "\"fallback_attempts_per_chunk\": 16",
                "\"chunk_installs_per_tick\": 8", "\"chunk_installs_per_tick\": 64");
        ServerLevel level = server.m_129783_();
        NodeService service = NodeRuntime.get().service();
        LevelChunk here = level.m_7726_().m_7131_(9000 >> 4, 9000 >> 4);
        // 8192 chunks that never load fill the queue; each waits 40 tries, 32 chunks a tick.
        for (int i = 0; i < 8192; i++) {
            // Far-off chunk positions that are never loaded, so they sit in the queue for all
            // their tries.
            service.onNewChunk(level, new LevelChunk(level, new ChunkPos(100000 + i, 0), level.m_203675_(0, 0, 0)));
        }
        // With the queue full, this real chunk is turned away.
        service.onNewChunk(level, here);
        // 8192 chunks × 40 tries ÷ 32 a tick is 10240 ticks, so 10300 ticks drain the queue. The
        // refused chunk still has no nodes.
        assertEquals(0, game.loaded("tick 10300"));
        // Offered again once the queue is empty, the chunk is accepted and nodes load within two
        // ticks.
        service.onNewChunk(level, here);
        assertTrue(game.loaded("tick 2") > 0);
    }
}
