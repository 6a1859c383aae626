// Stand-in of the host's ServerChunkCache (not the game's code): the loaded chunks of a level, kept while a
// player is near or a region ticket holds them.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** Chunks kept loaded around a player: a square of this radius. */
    public static final int VIEW_RADIUS = 2;
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();
    private final Map<Long, Integer> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level, ChunkGenerator generator, Path folder) {
        this.level = level;
        this.generator = generator;
        this.f_8325_ = new ChunkMap(folder);
    }

    /** The LevelChunk if loaded now, else null. */
    public LevelChunk m_7131_(int x, int z) { return loaded.get(ChunkPos.m_45589_(x, z)); }

    public ChunkGenerator m_8481_() { return generator; }

    /** Adds a region ticket: the chunk is loaded (read or generated) on a later tick while it holds. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Type, distance and value are ignored, so only this chunk is held; the host also holds
        // chunks within distance of it.
        tickets.merge(pos.m_45588_(), 1, Integer::sum);
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfPresent(pos.m_45588_(), (key, count) -> count > 1 ? count - 1 : null);
    }

    void put(LevelChunk chunk) { loaded.put(chunk.m_7697_().m_45588_(), chunk); }

    void remove(ChunkPos pos) { loaded.remove(pos.m_45588_()); }

    /** Unloads the chunks nothing holds, then loads those that players or tickets hold. */
    public void update() {
        Set<Long> wanted = new LinkedHashSet<>();
        for (ServerPlayer player : level.getServer().m_6846_().players()) {
            if (player.m_284548_() != level) continue;
            int cx = player.m_20183_().m_123341_() >> 4;
            int cz = player.m_20183_().m_123343_() >> 4;
            for (int dz = -VIEW_RADIUS; dz <= VIEW_RADIUS; dz++) {
                for (int dx = -VIEW_RADIUS; dx <= VIEW_RADIUS; dx++) wanted.add(ChunkPos.m_45589_(cx + dx, cz + dz));
            }
        }
        wanted.addAll(tickets.keySet());
        for (LevelChunk chunk : new ArrayList<>(loaded.values())) {
            if (!wanted.contains(chunk.m_7697_().m_45588_())) level.unloadChunk(chunk);
        }
        for (long key : wanted) {
            if (!loaded.containsKey(key)) level.loadChunk(new ChunkPos((int) key, (int) (key >> 32)));
        }
    }

    /** Saves and unloads every chunk, as at a stop. */
    public void unloadAll() {
        for (LevelChunk chunk : new ArrayList<>(loaded.values())) level.unloadChunk(chunk);
    }
}
