// Stand-in of the host's ServerLevel (not the game's code): a dimension of the stand-in server, with its
// chunks, generator, entities and saved data in its own folder of the world.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final Holder<Biome> biome;
    private final Path folder;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, int seaLevel,
                       ChunkGenerator generator, Holder<Biome> biome, Path folder) {
        super(dimension, minY, height, seaLevel);
        this.server = server;
        this.biome = biome;
        this.folder = folder;
        this.chunkSource = new ServerChunkCache(this, generator, folder.resolve("chunks"));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() { return server; }

    @Override public ServerLevel m_6018_() { return this; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public long m_7328_() { return server.seed(); }

    @Override public long m_46467_() { return server.gameTime(); }

    @Override public LevelChunk loadedChunk(int chunkX, int chunkZ) { return chunkSource.m_7131_(chunkX, chunkZ); }

    /**
     * Returns the one biome given to the constructor for every position, while the game's
     * ServerLevel looks the biome up by position.
     */
    @Override public Holder<Biome> m_203675_(int quartX, int quartY, int quartZ) { return biome; }

    /** Sends particles: there are no clients to see them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Always 0 in this stub; the game's ServerLevel returns how many players the particles
        // were sent to.
        return 0;
    }

    /** Brings a chunk in: read from disk, or generated; then the host's load events. */
    LevelChunk loadChunk(ChunkPos pos) {
        CompoundTag stored = chunkSource.f_8325_.readNow(pos);
        LevelChunk chunk = new LevelChunk(this, pos, biome);
        // A stored chunk whose Status does not end in full is generated again from scratch,
        // whereas the game resumes generation from the stored status.
        boolean fresh = stored == null || !stored.m_128461_("Status").endsWith("full");
        chunkSource.put(chunk);
        if (fresh) {
            chunkSource.m_8481_().fillTerrain(this, chunk);
            chunkSource.m_8481_().applyBiomeDecoration(this, chunk);
        } else {
            chunk.readBlocks(stored);
            ListTag list = stored.m_128437_("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                Entity entity = Entity.load(list.m_128728_(i), this);
                if (entity != null) m_7967_(entity);
            }
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, this, stored));
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, fresh));
        return chunk;
    }

    /** Saves a chunk with its entities, then lets it go. As in the host, the unload event comes before the save. */
    void unloadChunk(LevelChunk chunk) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        ChunkPos pos = chunk.m_7697_();
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Status", ChunkStatus.FULL);
        tag.m_128405_("xPos", pos.f_45578_);
        tag.m_128405_("zPos", pos.f_45579_);
        chunk.writeBlocks(tag);
        ListTag list = new ListTag();
        for (Entity entity : entities()) {
            if (!(entity instanceof Player) && entity.m_20183_().m_123341_() >> 4 == pos.f_45578_
                    && entity.m_20183_().m_123343_() >> 4 == pos.f_45579_) {
                list.add(entity.save());
                removeEntity(entity);
            }
        }
        tag.m_128365_("Entities", list);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, this, tag));
        try {
            NbtIo.write(tag, chunkSource.f_8325_.file(pos));
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo guardar el chunk " + pos, e);
        }
        chunkSource.remove(pos);
    }

    public Path folder() { return folder; }
}
