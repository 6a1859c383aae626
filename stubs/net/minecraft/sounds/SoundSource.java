// Stand-in of the host's SoundSource (not the game's code).
package net.minecraft.sounds;

/**
 * Only BLOCKS here; the host also has MASTER, MUSIC and others.
 */
public enum SoundSource { BLOCKS }
