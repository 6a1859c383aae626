// Stand-in of the host's MutableComponent (not the game's code): text with appended siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    public MutableComponent m_130940_(ChatFormatting style) { return this; }

    public MutableComponent m_6881_() { return new MutableComponent(text.toString()); }

    /**
     * Copies the text now; the host keeps the component as a live sibling.
     */
    public MutableComponent m_7220_(Component other) {
        text.append(other.getString());
        return this;
    }

    @Override public String getString() { return text.toString(); }

    @Override public String toString() { return getString(); }
}
