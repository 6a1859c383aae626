// Stand-in of the host's ChunkMap (not the game's code): the chunk files of a level's folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final Path folder;

    ChunkMap(Path folder) { this.folder = folder; }

    /**
     * One file per chunk; the host groups chunks in region files.
     */
    Path file(ChunkPos pos) { return folder.resolve("c." + pos.f_45578_ + "." + pos.f_45579_ + ".dat"); }

    CompoundTag readNow(ChunkPos pos) {
        try {
            return NbtIo.read(file(pos));
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer el chunk " + pos, e);
        }
    }

    /** Reads the stored chunk tag. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        try {
            return CompletableFuture.completedFuture(Optional.ofNullable(NbtIo.read(file(pos))));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
