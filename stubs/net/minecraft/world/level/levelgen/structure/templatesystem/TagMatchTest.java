// Stand-in of the host's TagMatchTest (not the game's code): matches the blocks of a block tag.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class TagMatchTest extends RuleTest {
    private final TagKey<Block> tag;

    public TagMatchTest(TagKey<Block> tag) { this.tag = tag; }

    @Override public boolean m_213865_(BlockState state, RandomSource random) {
        return ForgeRegistries.BLOCKS.tags().contains(tag, state.m_60734_());
    }
}
