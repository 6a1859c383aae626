// Stand-in of the host's SoundType (not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public record SoundType(float volume, float pitch, SoundEvent hit) {
    public static final SoundType STONE = new SoundType(1f, 1f, new SoundEvent("block.stone.hit"));

    public SoundEvent m_56778_() { return hit; }
    public float m_56773_() { return volume; }
    public float m_56774_() { return pitch; }
}
