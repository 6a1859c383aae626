// Stand-in of the host's CompoundTag (not the game's code): named tags, readable and writable.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    /** Contains key of tag type; 99 means any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag instanceof Tag.Numeric);
    }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag text ? text.value() : ""; }

    /**
     * A double or float is cut toward zero here, so -0.5 gives 0; the host floors it and gives -1.
     */
    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    /**
     * Any non-zero int counts as true here, so 256 is true; the host reads the value as a byte
     * first, where 256 becomes 0 and false.
     */
    public boolean m_128471_(String key) { return number(key).intValue() != 0; }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag array ? array.m_128851_() : new long[0];
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType) ? list : new ListTag();
    }

    private Number number(String key) { return tags.get(key) instanceof Tag.Numeric numeric ? numeric.number() : 0; }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    public void m_128405_(String key, int value) { tags.put(key, new Tag.IntTag(value)); }

    public void m_128356_(String key, long value) { tags.put(key, new Tag.LongTag(value)); }

    public void m_128388_(String key, long[] value) { tags.put(key, new LongArrayTag(value)); }

    public void m_128344_(String key, byte value) { tags.put(key, new Tag.ByteTag(value)); }

    public void m_128350_(String key, float value) { tags.put(key, FloatTag.m_128566_(value)); }

    public void m_128347_(String key, double value) { tags.put(key, new Tag.DoubleTag(value)); }

    public void m_128379_(String key, boolean value) { m_128344_(key, (byte) (value ? 1 : 0)); }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    public void m_128473_(String key) { tags.remove(key); }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in));
        }
        return tag;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    /**
     * Prints the map's {key=value} form, not the host's {key:value} text format.
     */
    @Override public String toString() { return tags.toString(); }
}
