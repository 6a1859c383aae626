// Stand-in of the host's ParticleTypes (not the game's code).
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** BLOCK */
    public static final String f_123794_ = "minecraft:block";

    private ParticleTypes() { }
}
