// Stand-in of the host's NbtUtils (not the game's code).
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() { }

    /** A block state as a compound with its "Name". */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
        return tag;
    }

    /** Reads a block state back from its "Name"; air when unknown. */
    public static BlockState readBlockState(CompoundTag tag) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(tag.m_128461_("Name"));
        return id != null && ForgeRegistries.BLOCKS.containsKey(id) ? ForgeRegistries.BLOCKS.getValue(id).m_49966_()
                : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }
}
