// Stand-in of Brigadier's Message (not its code).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
