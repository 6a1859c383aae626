// Stand-in of the host's ChunkAccess (not the game's code): a 16 x height x 16 column of block states.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class ChunkAccess implements BlockGetter {
    private static final List<Block> BLOCKS = Blocks.all();
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final short[] blocks;
    private final Holder<Biome> biome;

    protected ChunkAccess(ChunkPos pos, int minY, int height, Holder<Biome> biome) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.blocks = new short[16 * 16 * height];
        this.biome = biome;
    }

    public ChunkPos m_7697_() { return pos; }

    private int index(int x, int y, int z) { return ((y - minY) * 16 + (z & 15)) * 16 + (x & 15); }

    private boolean inside(BlockPos pos) { return pos.m_123342_() >= minY && pos.m_123342_() < minY + height; }

    @Override public BlockState m_8055_(BlockPos pos) {
        // Outside the height this gives void air, while the game's LevelChunk gives plain air.
        return inside(pos) ? BLOCKS.get(blocks[index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())]).m_49966_()
                : Blocks.f_50626_.m_49966_();
    }

    /** Sets the state; returns the previous one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        if (!inside(pos)) return null;
        int index = index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState previous = BLOCKS.get(blocks[index]).m_49966_();
        if (previous == state) return null;
        blocks[index] = (short) Block.m_49956_(state);
        return previous;
    }

    /** Mark unsaved (dirty): every chunk is saved when it goes, so nothing to record. */
    public void m_8092_(boolean unsaved) { }

    /** Biome holder at quart coordinates: one biome per chunk here. */
    public Holder<Biome> m_203495_(int quartX, int quartY, int quartZ) { return biome; }

    /** The blocks, as a palette of names and runs of palette indices (index << 32 | length). */
    public void writeBlocks(CompoundTag tag) {
        ListTag palette = new ListTag();
        List<Short> ids = new ArrayList<>();
        List<Long> runs = new ArrayList<>();
        for (int i = 0; i < blocks.length; ) {
            int start = i;
            while (i < blocks.length && blocks[i] == blocks[start]) i++;
            int entry = ids.indexOf(blocks[start]);
            if (entry < 0) {
                entry = ids.size();
                ids.add(blocks[start]);
                palette.add(StringTag.m_129297_(BLOCKS.get(blocks[start]).id().toString()));
            }
            runs.add((long) entry << 32 | (i - start));
        }
        tag.m_128365_("Palette", palette);
        tag.m_128388_("Blocks", runs.stream().mapToLong(Long::longValue).toArray());
    }

    /** Reads what writeBlocks wrote; an unknown block name reads as air. */
    public void readBlocks(CompoundTag tag) {
        ListTag palette = tag.m_128437_("Palette", 8);
        short[] ids = new short[palette.size()];
        for (int entry = 0; entry < ids.length; entry++) {
            ResourceLocation id = ResourceLocation.m_135820_(palette.m_128778_(entry));
            ids[entry] = (short) Block.m_49956_((id != null && ForgeRegistries.BLOCKS.containsKey(id)
                    ? ForgeRegistries.BLOCKS.getValue(id) : Blocks.f_50016_).m_49966_());
        }
        int i = 0;
        for (long run : tag.m_128467_("Blocks")) {
            for (int n = 0; n < (int) run && i < blocks.length; n++) blocks[i++] = ids[(int) (run >>> 32)];
        }
    }
}
