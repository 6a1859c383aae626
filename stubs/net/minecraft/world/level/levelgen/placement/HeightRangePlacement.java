// Stand-in of the host's HeightRangePlacement (not the game's code): a triangular Y between two anchors.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.VerticalAnchor;

public final class HeightRangePlacement {
    private HeightRangePlacement() { }

    public static PlacementModifier m_191692_(VerticalAnchor bottom, VerticalAnchor top) {
        return (level, random, pos) -> {
            int span = top.y() - bottom.y();
            // An inverted range places nothing here, where the game warns and uses the bottom Y.
            if (span < 0) return Stream.empty();
            int half = span / 2;
            int y = bottom.y() + Mth.m_216287_(random, 0, half) + Mth.m_216287_(random, 0, span - half);
            return Stream.of(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
        };
    }
}
