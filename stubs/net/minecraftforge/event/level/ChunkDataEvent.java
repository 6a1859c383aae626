// Stand-in of Forge's ChunkDataEvent (not Forge's code): a chunk with the tag it is read from or saved into.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    public ChunkDataEvent(ChunkAccess chunk, Level level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() { return data; }

    public static class Load extends ChunkDataEvent {
        public Load(ChunkAccess chunk, Level level, CompoundTag data) { super(chunk, level, data); }
    }

    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, Level level, CompoundTag data) { super(chunk, level, data); }
    }
}
