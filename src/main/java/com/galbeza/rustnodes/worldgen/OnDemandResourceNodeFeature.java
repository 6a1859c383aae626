/*
 * A node feature gated only by safe mode; if that is off it runs the shared placement attempt.
 */
package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.config.RustNodesConfig;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class OnDemandResourceNodeFeature extends Feature<NoneFeatureConfiguration> {

    public OnDemandResourceNodeFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RustNodesConfig.Snapshot snapshot = RustNodesConfig.snapshot();
        // generation.enabled and disabled dimensions are not checked here, so the feature still
        // runs where normal generation is switched off.
        if (snapshot.safeMode()) {
            return false;
        }
        return NodePlacement.tryPlace(context, snapshot);
    }
}
