// Stand-in of the host's SoundEvent (not the game's code): a sound's name; nothing is played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
