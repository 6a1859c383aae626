// Stand-in of the host's ParticleOptions (not the game's code).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
