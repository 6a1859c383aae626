/*
 * Runs one placement attempt for a node. It fits the origin to the arm radius, picks a definition
 * for the dimension and the fitted Y, then runs a vanilla feature with that definition's
 * generation config at the origin. Only when the origin block actually becomes the node block does
 * it place the arms and record the node. The same random source is passed through fitting,
 * picking, the feature and the arms, so reordering these calls changes the outcome for a given
 * seed.
 */
package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.galbeza.rustnodes.node.NodeShape;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/*
 * El intento de emplazamiento, compartido por las dos features: fit, pick, colocación del bloque y,
 * si prosperó, los brazos y el registro del nodo.
 */
final class NodePlacement {

    private NodePlacement() { }

    static boolean tryPlace(FeaturePlaceContext<NoneFeatureConfiguration> context, RustNodesConfig.Snapshot snapshot) {
        WorldGenLevel level = context.m_159774_();
        ResourceKey<Level> dimension = level.m_6018_().m_46472_();
        BlockPos origin = NodeShape.fit(
                context.m_159777_(), NodeShape.armRadius(snapshot.settings()), context.m_225041_());

        // The pick uses the fitted origin's Y, not the context's original position.
        NodeDefinition definition = snapshot.catalog().pick(
                dimension.m_135782_().toString(),
                origin.m_123342_(),
                context.m_225041_());
        // No definition valid for this dimension and height means no attempt is made.
        if (definition == null) {
            return false;
        }

        // Captured before the feature runs so that a block that already was the node block does
        // not count as newly placed.
        BlockState before = level.m_8055_(origin);

        Feature.f_159732_.m_142674_(new FeaturePlaceContext<>(
                context.m_190935_(), level, context.m_159775_(), context.m_225041_(),
                origin, definition.generation()));

        // Solo cuenta como colocado si el bloque del origen cambió al del nodo.
        BlockState after = level.m_8055_(origin);
        if (after == before || !after.m_60713_(definition.block())) {
            return false;
        }

        // The null final argument is passed straight through to placeArms; its returned positions
        // are recorded with the node.
        long[] armPositions = NodeShape.placeArms(level, definition, origin, context.m_225041_(),
                snapshot.settings(), null);
        WorldgenNodeRecorder.record(dimension, origin, definition.key(), armPositions);
        return true;
    }
}
