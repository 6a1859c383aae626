// Stand-in of the host's DimensionDataStorage (not the game's code): saved data files in a level's folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    /** computeIfAbsent: loaded from the world folder, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            try {
                CompoundTag stored = NbtIo.read(folder.resolve(name + ".dat"));
                return stored == null ? create.get() : load.apply(stored.m_128469_("data"));
            } catch (IOException e) {
                // A failed read throws here, whereas the game's storage logs the error and creates
                // fresh data instead.
                throw new IllegalStateException("No se pudo leer " + name, e);
            }
        });
    }

    /** Writes every dirty data. */
    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag file = new CompoundTag();
            // Only the data compound is written, while the game's saved data also stores a data
            // version beside it.
            file.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
            NbtIo.write(file, folder.resolve(entry.getKey() + ".dat"));
            entry.getValue().setDirty(false);
        }
    }
}
