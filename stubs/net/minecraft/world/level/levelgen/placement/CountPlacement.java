// Stand-in of the host's CountPlacement (not the game's code): repeats the position.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

public final class CountPlacement {
    private CountPlacement() { }

    public static PlacementModifier m_191628_(int count) {
        return (level, random, pos) -> Stream.generate(() -> pos).limit(Math.max(0, count));
    }
}
