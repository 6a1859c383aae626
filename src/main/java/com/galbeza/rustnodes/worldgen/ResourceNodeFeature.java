/*
 * The node feature used during normal world generation. It places nothing when generation is
 * disabled, when safe mode is on, or when the level's dimension id is in the disabled list.
 * Otherwise it hands the context to the shared placement attempt.
 */
package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.config.Settings;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class ResourceNodeFeature extends Feature<NoneFeatureConfiguration> {

    public ResourceNodeFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RustNodesConfig.Snapshot snapshot = RustNodesConfig.snapshot();
        Settings.Generation generation = snapshot.settings().generation;
        if (!generation.enabled || snapshot.safeMode()) {
            return false;
        }

        WorldGenLevel level = context.m_159774_();
        // The dimension is matched by its full id string, for example "minecraft:overworld".
        if (generation.isDimensionDisabled(level.m_6018_().m_46472_().m_135782_().toString())) {
            return false;
        }

        return NodePlacement.tryPlace(context, snapshot);
    }

}
