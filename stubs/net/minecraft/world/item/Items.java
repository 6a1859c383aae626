// Stand-in of the host's item list (not the game's code): an item per block (air aside) and the loose items below.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private static final String[] LOOSE = {
        "raw_iron", "raw_gold", "raw_copper", "iron_ingot", "gold_ingot", "copper_ingot", "iron_nugget", "gold_nugget",
        "coal", "diamond", "emerald", "redstone", "lapis_lazuli", "quartz", "amethyst_shard", "netherite_scrap",
        "netherite_ingot", "flint", "glowstone_dust", "paper", "stick", "bone", "string",
    };
    private static final List<Item> ALL = new ArrayList<>();

    static {
        for (Block block : Blocks.all()) {
            if (!block.m_49966_().m_60795_()) ALL.add(new Item(block.id().getPath()));
        }
        for (String name : LOOSE) ALL.add(new Item(name));
    }

    private Items() { }

    public static List<Item> all() { return List.copyOf(ALL); }
}
