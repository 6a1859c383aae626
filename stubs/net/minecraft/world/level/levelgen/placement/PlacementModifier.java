// Stand-in of the host's PlacementModifier (not the game's code): turns one position into several.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public interface PlacementModifier {
    Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos);
}
