// Stand-in of the host's LevelAccessor (not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    /** setBlock; true when changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** Outside build height. */
    boolean m_151570_(BlockPos pos);
}
