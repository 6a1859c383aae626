// Stand-in of the host's LongArrayTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) { this.values = values.clone(); }

    /**
     * Hands out a copy; the host returns its own array.
     */
    public long[] m_128851_() { return values.clone(); }

    public byte getId() { return 12; }

    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long value : values) out.writeLong(value);
    }

    public Tag copy() { return new LongArrayTag(values); }
}
