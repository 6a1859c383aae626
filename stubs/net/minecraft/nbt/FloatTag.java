// Stand-in of the host's FloatTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements Tag.Numeric {
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    public byte getId() { return 5; }
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    public Tag copy() { return this; }
    public Number number() { return value; }
    @Override public String toString() { return value + "f"; }
}
