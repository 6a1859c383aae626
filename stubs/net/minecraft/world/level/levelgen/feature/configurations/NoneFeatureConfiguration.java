// Stand-in of the host's NoneFeatureConfiguration (not the game's code).
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public final class NoneFeatureConfiguration implements FeatureConfiguration {
    /** The instance. */
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    /** Its codec. */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(f_67816_);

    private NoneFeatureConfiguration() { }
}
