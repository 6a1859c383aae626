// Stand-in of the host's chat Component (not the game's code): plain text, styles ignored.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    String getString();
}
