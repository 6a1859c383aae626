// Stand-in of Forge's ForgeRegistries (not Forge's code): blocks, items and features, with the block tags
// that the mod's config texts name.
package net.minecraftforge.registries;

import java.util.Set;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS;
    public static final IForgeRegistry<Item> ITEMS;
    public static final IForgeRegistry<Feature<?>> FEATURES = new ForgeRegistry<>();

    static {
        ForgeRegistry<Block> blocks = new ForgeRegistry<>();
        for (Block block : Blocks.all()) blocks.register(block.id(), block);
        // These tag members are fixed here, while in the game block tags come from data packs
        // loaded with the world.
        blocks.tag("minecraft:base_stone_overworld", Set.of(Blocks.byName("stone"), Blocks.byName("granite"),
                Blocks.byName("diorite"), Blocks.byName("andesite"), Blocks.byName("tuff"), Blocks.byName("deepslate")));
        blocks.tag("minecraft:base_stone_nether", Set.of(Blocks.byName("netherrack"), Blocks.byName("basalt"), Blocks.byName("blackstone")));
        BLOCKS = blocks;
        ForgeRegistry<Item> items = new ForgeRegistry<>();
        for (Item item : Items.all()) items.register(item.id(), item);
        ITEMS = items;
        // The host's own features.
        FEATURES.register(net.minecraft.resources.ResourceLocation.m_135820_("minecraft:replace_single_block"), Feature.f_159732_);
    }

    private ForgeRegistries() { }
}
