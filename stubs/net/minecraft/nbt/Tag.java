// Stand-in of the host's NBT tag (not the game's code): a value that can be written and read back.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    /**
     * No size or nesting-depth accounting is done here, while the host's reader limits both and
     * fails on input that is too large or too deep.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> FloatTag.m_128566_(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> StringTag.m_129297_(in.readUTF());
            case 9 -> ListTag.readBody(in);
            case 10 -> CompoundTag.readBody(in);
            case 12 -> {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                yield new LongArrayTag(values);
            }
            // Ids 2, 7 and 11 (short, byte array and int array), which the host reads, also end
            // here and throw.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    /** A number tag. */
    interface Numeric extends Tag {
        Number number();
    }

    record ByteTag(byte value) implements Numeric {
        public byte getId() { return 1; }
        public void write(DataOutput out) throws IOException { out.writeByte(value); }
        public Tag copy() { return this; }
        public Number number() { return value; }
        @Override public String toString() { return value + "b"; }
    }

    record IntTag(int value) implements Numeric {
        public byte getId() { return 3; }
        public void write(DataOutput out) throws IOException { out.writeInt(value); }
        public Tag copy() { return this; }
        public Number number() { return value; }
        @Override public String toString() { return value + ""; }
    }

    record LongTag(long value) implements Numeric {
        public byte getId() { return 4; }
        public void write(DataOutput out) throws IOException { out.writeLong(value); }
        public Tag copy() { return this; }
        public Number number() { return value; }
        @Override public String toString() { return value + "L"; }
    }

    record DoubleTag(double value) implements Numeric {
        public byte getId() { return 6; }
        public void write(DataOutput out) throws IOException { out.writeDouble(value); }
        public Tag copy() { return this; }
        public Number number() { return value; }
        @Override public String toString() { return value + "d"; }
    }
}
