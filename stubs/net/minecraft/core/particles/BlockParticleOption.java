// Stand-in of the host's BlockParticleOption (not the game's code).
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(String type, BlockState state) implements ParticleOptions {
}
