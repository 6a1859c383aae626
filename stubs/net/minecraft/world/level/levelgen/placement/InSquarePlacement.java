// Stand-in of the host's InSquarePlacement (not the game's code): spreads x and z inside the chunk.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

public final class InSquarePlacement {
    private InSquarePlacement() { }

    public static PlacementModifier m_191715_() {
        return (level, random, pos) -> Stream.of(pos.m_7918_(random.m_188503_(16), 0, random.m_188503_(16)));
    }
}
