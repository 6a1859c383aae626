/*
 * Starts one shared game for all tests and, through a save listener added after the mod's, records
 * the node entries each chunk's NBT holds when it is saved. The tests load spots far apart so each
 * sees chunks not generated before, compare the node count the game reports with what was saved,
 * restart to check the nodes come back, and switch settings through configure, returning to the
 * startup text afterwards. The last test checks coverage directly against the server captured at
 * startup.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbeza.rustnodes.persistence.ChunkNodeNbt;
import com.galbeza.rustnodes.worldgen.NativeCoverage;
import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder.Entry;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Nodes in the new chunks of a normal world: the mod's datapack runs through the native feature. */
class WorldgenTest {

    private static Game game;
    private static String base;
    /**
     * Set by the ServerStartingEvent listener registered in start before the game is started.
     */
    private static MinecraftServer server;
    /** What the mod wrote into each saved chunk's NBT, by chunk. */
    private static final Map<ChunkPos, List<Entry>> saved = new ConcurrentHashMap<>();

    @BeforeAll
    static void start() throws Exception {
        MinecraftForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> server = event.getServer());
        game = Game.start(false);
        // Added after the mod's listeners, so it sees the tag as the mod leaves it.
        MinecraftForge.EVENT_BUS.addListener(ChunkDataEvent.Save.class,
                event -> saved.put(event.getChunk().m_7697_(), ChunkNodeNbt.read(event.getData())));
        // The config as the game left it at startup; config() with no edits puts it back.
        base = Files.readString(game.config("config.jsonc"));
    }

    /**
     * Every call passes the startup text base, so edits from an earlier call are not kept; edits
     * come as pairs of old text followed by new text.
     */
    private static void config(String... edits) throws Exception {
        game.configure(base, edits);
    }

    /** Saved nodes of the 5x5 chunks around a chunk. */
    private static List<Entry> savedAround(int chunkX, int chunkZ) {
        List<Entry> nodes = new ArrayList<>();
        saved.forEach((pos, entries) -> {
            // A distance of at most 2 chunks on both axes gives the 5x5 square; around 250 that is
            // chunks 248 to 252.
            if (Math.abs(pos.f_45578_ - chunkX) <= 2 && Math.abs(pos.f_45579_ - chunkZ) <= 2) {
                nodes.addAll(entries);
            }
        });
        return nodes;
    }

    private static String at(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    @Test
    void newChunksGetNativeNodesWithArmsThatAreSavedAndComeBack() throws Exception {
        String status = game.run("/rustnode status");
        assertTrue(status.contains("Generación en minecraft:overworld: worldgen nativo ACTIVO")
                && status.contains("Generación en minecraft:the_nether: worldgen nativo ACTIVO"), status);
        // Block 4000 lies in chunk 250 (4000 / 16), which is why the saved nodes are gathered
        // around 250, 250.
        int nodes = game.loaded("tp 4000 63 4000 minecraft:overworld", "tick 5");
        assertTrue(nodes > 0, "ningún nodo en 25 chunks nuevos");
        // The restart is what leaves these chunks' NBT in saved for the checks below.
        game.restart();
        List<Entry> stored = savedAround(250, 250);
        assertEquals(nodes, stored.size());
        // Loading the same spot after the restart must report the same count, so the nodes were
        // read back from the chunks.
        assertEquals(nodes, game.loaded("tp 4000 63 4000 minecraft:overworld", "tick 5"));
        Entry node = stored.get(0);
        assertEquals(4, node.arms().length);
        assertTrue(game.run("block " + at(node.pos())).contains("minecraft:" + node.resource() + "_ore"));
        // An arm belongs to the node: breaking it extracts the node, whose cells go (cooldown "despawn").
        String out = game.run("break " + at(BlockPos.m_122022_(node.arms()[0])), "inventory", "block " + at(node.pos()));
        // One occupied slot in the inventory and air at the node's block, after breaking only an
        // arm.
        assertTrue(out.contains("1 huecos ocupados") && out.endsWith("minecraft:air\n"), out);
    }

    @Test
    void pregeneratedChunksGetTheNativeNodesOnly() throws Exception {
        try {
            // A fallback run on these chunks would place several nodes in most of them.
            config("\"attempts_per_chunk\": 1,", "\"attempts_per_chunk\": 16,",
                    "\"fallback_attempts_per_chunk\": 1,", "\"fallback_attempts_per_chunk\": 16,");
            assertTrue(game.run("/rustnode pregenerate area 300 304 300 304 in minecraft:overworld", "tick 100")
                    .contains("pregeneración completada: 25 chunks procesados (25 creados)"));
            // Indexes 0, 1 and 2 count chunks with no node, one node, and two or more, since
            // Math.min folds every larger count into 2.
            int[] perChunk = new int[3];
            for (int x = 300; x <= 304; x++) {
                for (int z = 300; z <= 304; z++) {
                    // A chunk missing from saved gives null here and fails the test, so all 25
                    // must have been saved.
                    perChunk[Math.min(2, saved.get(new ChunkPos(x, z)).size())]++;
                }
            }
            // The datapack's count is 1: at most one node per chunk, and not in every chunk.
            assertTrue(perChunk[0] > 0 && perChunk[1] > 0 && perChunk[2] == 0, List.of(perChunk[0], perChunk[1], perChunk[2]).toString());
        } finally {
            config();
        }
    }

    @Test
    void generationOffFallsBackAndDisabledDimensionsGetNoNewNodes() throws Exception {
        String nether = "\"disabled_dimensions\": [\"minecraft:the_nether\"],\n\n    // Intentos";
        try {
            // The fallback's own band (Y 20..30) tells its nodes from the native feature's.
            config("\"enabled\": true", "\"enabled\": false", "\"disabled_dimensions\": [],\n\n    // Intentos", nether,
                    "\"fallback_min_y\": -64", "\"fallback_min_y\": 20", "\"fallback_max_y\": 256", "\"fallback_max_y\": 30");
            assertTrue(game.run("/rustnode status").contains("Generación en minecraft:overworld: inyección nativa "
                    + "desactivada → los chunks nuevos se pueblan al cargarse (chunk_loading_enabled)"));
            // Block 8000 is chunk 500; each check uses a spot not visited before, so its chunks
            // are new.
            int nodes = game.loaded("tp 8000 63 8000 minecraft:overworld", "tick 20");
            assertEquals(0, game.loaded("tp 0 64 8000 minecraft:the_nether", "tick 20"));
            List<Entry> stored = savedAround(500, 500);
            assertTrue(nodes > 0 && stored.size() == nodes, stored.toString());
            assertTrue(stored.stream().allMatch(node -> node.pos().m_123342_() >= 20 && node.pos().m_123342_() <= 30), stored.toString());
            // Starting again from base turns native generation back on while the nether stays
            // disabled, so the next check covers a disabled dimension with generation on.
            config("\"disabled_dimensions\": [],\n\n    // Intentos", nether);
            assertEquals(0, game.loaded("tp 0 64 9000 minecraft:the_nether", "tick 20"));
        } finally {
            config();
        }
        // With base restored the nether is enabled again, and new chunks there get nodes.
        assertTrue(game.loaded("tp 0 64 10000 minecraft:the_nether", "tick 20") > 0);
    }

    @Test
    void coverageComesFromTheModsPlacedFeaturesInTheGeneratorsSteps() {
        game.run("tp 0 63 0 minecraft:overworld");
        ServerLevel overworld = server.m_129783_();
        assertTrue(NativeCoverage.coversLevel(overworld));
        assertTrue(NativeCoverage.covers(overworld, overworld.m_7726_().m_7131_(0, 0)));
        // The same feature without its rust_nodes key does not count.
        BiomeGenerationSettings unkeyed = new BiomeGenerationSettings();
        // Copies each placed feature of every step in the generation settings of the biome at 0,
        // 0, 0 into one step, each rewrapped through Holder.m_205709_ from its value.
        for (HolderSet<PlacedFeature> step : overworld.m_7726_().m_8481_().m_223131_(overworld.m_203675_(0, 0, 0)).m_47818_()) {
            step.forEach(feature -> unkeyed.add("underground_ores", Holder.m_205709_(feature.m_203334_())));
        }
        assertFalse(NativeCoverage.covers(overworld, Holder.m_205709_(new Biome(Set.of("minecraft:is_overworld"), unkeyed))));
    }
}
