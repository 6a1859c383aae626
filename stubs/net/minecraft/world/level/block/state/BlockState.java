// Stand-in of the host's BlockState (not the game's code): the single state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean m_60795_() { return block == Blocks.f_50016_ || block == Blocks.f_50627_ || block == Blocks.f_50626_; }

    public boolean m_60713_(Block other) { return block == other; }

    public Block m_60734_() { return block; }

    /** Destroy progress per tick, by hand: 1 / (hardness * 30); 0 for unbreakable blocks. */
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) {
        // The player's tool is ignored here, while the game uses its dig speed and divides by 100
        // when the block cannot be harvested.
        float hardness = block.hardness();
        if (hardness < 0) return 0f;
        return hardness == 0 ? 1f : 1f / hardness / 30f;
    }

    public SoundType m_60827_() { return SoundType.STONE; }

    @Override public String toString() { return block.id().toString(); }
}
