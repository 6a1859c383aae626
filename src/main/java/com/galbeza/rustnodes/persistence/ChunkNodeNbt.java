package com.galbeza.rustnodes.persistence;

import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;

/** Encodes worldgen node captures in the {@code rust_nodes} root of a chunk's NBT. */
public final class ChunkNodeNbt {
    private static final String ROOT = "rust_nodes";
    private static final String VERSION = "v";
    private static final String POSITIONS = "positions";
    private static final String RESOURCES = "resources";
    private static final String ARMS = "arms";
    private static final int CURRENT_VERSION = 1;
    private static final String PREFIX = "rust_nodes:";

    private ChunkNodeNbt() {
    }

    public static List<WorldgenNodeRecorder.Entry> read(CompoundTag chunkTag) {
        // Tag type 10 is a compound; a chunk without the root yields no nodes.
        if (!chunkTag.m_128425_(ROOT, 10)) {
            return List.of();
        }
        CompoundTag root = chunkTag.m_128469_(ROOT);
        // A missing version reads as 0, so blobs without one are ignored as well.
        if (root.m_128451_(VERSION) != CURRENT_VERSION) {
            // A blob we cannot confidently read back is not worth guessing at.
            return List.of();
        }
        long[] positions = root.m_128467_(POSITIONS);
        ListTag resources = root.m_128437_(RESOURCES, 8);
        ListTag arms = root.m_128437_(ARMS, 12);
        // Uses the shorter of the two parallel arrays, so a truncated list drops trailing nodes
        // instead of failing.
        int count = Math.min(positions.length, resources.size());
        List<WorldgenNodeRecorder.Entry> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BlockPos pos = BlockPos.m_122022_(positions[i]);
            // `arms` entries are parallel to `resources`, so index i belongs to node i. A blob
            // without them gets no arms.
            long[] armCells = arms.size() == resources.size() ? sanitize(pos, ((LongArrayTag) arms.get(i)).m_128851_()) : new long[0];
            result.add(new WorldgenNodeRecorder.Entry(pos, keyOf(resources.m_128778_(i)), armCells));
        }
        return result;
    }

    public static void write(CompoundTag chunkTag, Collection<WorldgenNodeRecorder.Entry> nodes) {
        // An empty collection deletes the root, so a chunk whose nodes are all gone stores
        // nothing.
        if (nodes.isEmpty()) {
            chunkTag.m_128473_(ROOT);
            return;
        }
        long[] positions = new long[nodes.size()];
        ListTag resources = new ListTag();
        ListTag arms = new ListTag();
        boolean hasArms = false;
        int index = 0;
        for (WorldgenNodeRecorder.Entry entry : nodes) {
            positions[index++] = entry.pos().m_121878_();
            // Resources are stored with the prefix; keyOf strips it on read and also accepts
            // unprefixed values.
            resources.add(StringTag.m_129297_(PREFIX + entry.resource()));
            arms.add(new LongArrayTag(entry.arms()));
            hasArms |= entry.arms().length > 0;
        }
        CompoundTag root = new CompoundTag();
        root.m_128405_(VERSION, CURRENT_VERSION);
        root.m_128388_(POSITIONS, positions);
        root.m_128365_(RESOURCES, resources);
        if (hasArms) {
            // Only written when some node has decorative arms.
            root.m_128365_(ARMS, arms);
        }
        chunkTag.m_128365_(ROOT, root);
    }

    /**
     * Package-visible and tolerant of stored strings that lack the prefix.
     */
    static String keyOf(String stored) {
        return stored.startsWith(PREFIX) ? stored.substring(PREFIX.length()) : stored;
    }

    /**
     * Arm blobs are decoration: anything outside the node's own chunk or more than two blocks from
     * the center on any axis is dropped rather than trusted.
     */
    private static long[] sanitize(BlockPos center, long[] raw) {
        int kept = 0;
        long[] valid = new long[raw.length];
        for (long packed : raw) {
            BlockPos pos = BlockPos.m_122022_(packed);
            if (pos.m_123341_() >> 4 != center.m_123341_() >> 4
                    || pos.m_123343_() >> 4 != center.m_123343_() >> 4
                    || Math.abs(pos.m_123341_() - center.m_123341_()) > 2
                    || Math.abs(pos.m_123342_() - center.m_123342_()) > 2
                    || Math.abs(pos.m_123343_() - center.m_123343_()) > 2) {
                continue;
            }
            valid[kept++] = packed;
        }
        // Returns the working array itself when nothing was dropped, avoiding a copy.
        return kept == valid.length ? valid : Arrays.copyOf(valid, kept);
    }
}
