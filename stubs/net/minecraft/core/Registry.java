// Stand-in marker of the host's registry type (not the game's code): only used as a key's type.
package net.minecraft.core;

public interface Registry<T> {
}
