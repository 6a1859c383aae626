// Stand-in of Brigadier's StringReader (not its code): a cursor over a command line.
package com.mojang.brigadier;

public final class StringReader {
    private final String text;
    private int cursor;

    public StringReader(String text) { this.text = text; }

    public String getString() { return text; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < text.length(); }

    public char peek() { return text.charAt(cursor); }

    /** The next word, up to a space or the end. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return text.substring(start, cursor);
    }

    public String getRemaining() { return text.substring(cursor); }
}
