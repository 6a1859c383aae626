// Stand-in of the host's Feature (not the game's code), with the host's replace-single-block feature.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.ReplaceBlockConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** Replaces the block at the origin with the state of the first target whose rule test matches it. */
    public static final Feature<ReplaceBlockConfiguration> f_159732_ = new Feature<>(null) {
        @Override public boolean m_142674_(FeaturePlaceContext<ReplaceBlockConfiguration> context) {
            for (OreConfiguration.TargetBlockState target : context.m_159778_().f_161083_) {
                if (target.f_161032_.m_213865_(context.m_159774_().m_8055_(context.m_159777_()), context.m_225041_())) {
                    context.m_159774_().m_7731_(context.m_159777_(), target.f_161033_, 2);
                    return true;
                }
            }
            // This gives false when no target matched, while the game's replace-single-block
            // feature returns true either way.
            return false;
        }
    };

    protected Feature(Codec<FC> codec) { }

    /** Places the feature; true when something was placed. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
