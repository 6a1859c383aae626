// Stand-in of the host's ReplaceBlockConfiguration (not the game's code).
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

public class ReplaceBlockConfiguration implements FeatureConfiguration {
    public final List<OreConfiguration.TargetBlockState> f_161083_;

    public ReplaceBlockConfiguration(List<OreConfiguration.TargetBlockState> targets) { this.f_161083_ = List.copyOf(targets); }
}
