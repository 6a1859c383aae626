// Stand-in of the host's Level (not the game's code): blocks through loaded chunks, entities in a list,
// game time from the server.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final int seaLevel;
    private final RandomSource random = RandomSource.m_216327_();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, int minY, int height, int seaLevel) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
        this.seaLevel = seaLevel;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public int m_141937_() { return minY; }

    public int m_141928_() { return height; }

    public int m_151558_() { return minY + height; }

    public int m_5736_() { return seaLevel; }

    public abstract long m_46467_();

    public abstract LevelChunk loadedChunk(int chunkX, int chunkZ);

    public boolean m_7232_(int chunkX, int chunkZ) { return loadedChunk(chunkX, chunkZ) != null; }

    public RandomSource m_213780_() { return random; }

    public abstract Holder<Biome> m_203675_(int quartX, int quartY, int quartZ);

    @Override public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < minY || pos.m_123342_() >= m_151558_(); }

    /** An unloaded or out-of-height position reads as void air. */
    @Override public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = m_151570_(pos) ? null : loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.f_50626_.m_49966_() : chunk.m_8055_(pos);
    }

    /** Writes to a loaded chunk only. */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here, while the game uses them to drive neighbour updates and client
        // sync.
        LevelChunk chunk = m_151570_(pos) ? null : loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk != null && chunk.setBlockState(pos, state) != null;
    }

    /** Adds a fresh entity. */
    public boolean m_7967_(Entity entity) {
        // This always accepts the entity, while the game's server level refuses one whose UUID is
        // already present.
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> entities() { return List.copyOf(entities); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && touches(entity.m_20191_(), box) && filter.test((T) entity)) result.add((T) entity);
        }
        return result;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = m_6443_(Entity.class, box, filter);
        result.remove(except);
        return result;
    }

    /** Boxes that touch, edges included, so a display's point-sized box is found inside a box. */
    private static boolean touches(AABB a, AABB b) {
        // Touching edges count here, unlike AABB.intersects in the game, which uses strict
        // comparisons.
        return a.f_82288_ <= b.f_82291_ && a.f_82291_ >= b.f_82288_ && a.f_82289_ <= b.f_82292_
                && a.f_82292_ >= b.f_82289_ && a.f_82290_ <= b.f_82293_ && a.f_82293_ >= b.f_82290_;
    }

    /** Plays a sound: there are no clients to hear it. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    /** A level event (2001 = block break effect): there are no clients to show it. */
    public void m_46796_(int event, BlockPos pos, int data) { }
}
