// Stand-in of the host's block list (not the game's code): the blocks this stand-in knows, with their hardness.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();
    private static final Object[] TABLE = {
        "air", 0f, "cave_air", 0f, "void_air", 0f, "stone", 1.5f, "deepslate", 3f, "granite", 1.5f, "diorite", 1.5f,
        "andesite", 1.5f, "tuff", 1.5f, "calcite", 0.75f, "cobblestone", 2f, "cobbled_deepslate", 3.5f, "dirt", 0.5f,
        "coarse_dirt", 0.5f, "grass_block", 0.6f, "gravel", 0.6f, "sand", 0.5f, "sandstone", 0.8f, "clay", 0.6f,
        "bedrock", -1f, "water", -1f, "lava", -1f, "obsidian", 50f, "netherrack", 0.4f, "basalt", 1.25f,
        "blackstone", 1.5f, "soul_sand", 0.5f, "soul_soil", 0.5f, "magma_block", 0.5f, "glowstone", 0.3f,
        "nether_quartz_ore", 3f, "nether_gold_ore", 3f, "ancient_debris", 30f, "coal_ore", 3f, "deepslate_coal_ore", 4.5f,
        "iron_ore", 3f, "deepslate_iron_ore", 4.5f, "copper_ore", 3f, "deepslate_copper_ore", 4.5f, "gold_ore", 3f,
        "deepslate_gold_ore", 4.5f, "redstone_ore", 3f, "deepslate_redstone_ore", 4.5f, "lapis_ore", 3f,
        "deepslate_lapis_ore", 4.5f, "diamond_ore", 3f, "deepslate_diamond_ore", 4.5f, "emerald_ore", 3f,
        "deepslate_emerald_ore", 4.5f, "coal_block", 5f, "iron_block", 5f, "copper_block", 3f, "gold_block", 3f,
        "redstone_block", 5f, "lapis_block", 3f, "diamond_block", 5f, "emerald_block", 5f, "netherite_block", 50f,
        "raw_iron_block", 5f, "raw_copper_block", 5f, "raw_gold_block", 5f, "quartz_block", 0.8f, "amethyst_block", 1.5f,
        "budding_amethyst", 1.5f, "amethyst_cluster", 1.5f, "glass", 0.3f, "oak_log", 2f, "oak_planks", 2f,
        "bricks", 2f, "terracotta", 1.25f, "ice", 0.5f, "snow_block", 0.2f, "end_stone", 3f, "prismarine", 1.5f,
        "sea_lantern", 0.3f, "mossy_cobblestone", 2f, "smooth_stone", 2f, "barrier", -1f,
    };

    static {
        for (int i = 0; i < TABLE.length; i += 2) {
            // Each numeric id is the pair's index, i / 2, so air is 0 and stone is 3; these are
            // not the game's state ids.
            BY_NAME.put((String) TABLE[i], new Block((String) TABLE[i], (Float) TABLE[i + 1], i / 2));
        }
    }

    /** AIR, STONE, CAVE_AIR, VOID_AIR */
    public static final Block f_50016_ = byName("air");
    public static final Block f_50069_ = byName("stone");
    public static final Block f_50627_ = byName("cave_air");
    public static final Block f_50626_ = byName("void_air");

    private Blocks() { }

    /** A block of the minecraft namespace by its path, as the stand-in's world and tags need them. */
    public static Block byName(String path) { return BY_NAME.get(path); }

    public static List<Block> all() { return Collections.unmodifiableList(new ArrayList<>(BY_NAME.values())); }
}
