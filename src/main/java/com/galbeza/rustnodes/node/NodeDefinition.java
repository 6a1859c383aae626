/*
 * Turns one config resource into a fixed node kind. It resolves block and item through the Forge
 * registries and throws IllegalArgumentException when either is missing. It copies numeric
 * settings, derives a CRC32-based model id from the namespaced id, and compiles the allowed blocks
 * into a ReplaceBlockConfiguration for world generation. Query methods answer height, dimension
 * and block membership, where visual variant blocks count the same as the main block.
 */
package com.galbeza.rustnodes.node;

import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.worldgen.BlockRules;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.ReplaceBlockConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

/** Immutable definition of a node kind: everything that depends on the config. */
public final class NodeDefinition {

    public static final String NAMESPACE = "rust_nodes";

    /** Base and range of client model identifiers. */
    private static final int MODEL_ID_BASE = 1_000_000;
    /**
     * The span is 4,194,304, so model ids fall in 1,000,000 to 5,194,303 inclusive.
     */
    private static final int MODEL_ID_SPAN = 1 << 22;

    private final String key;
    private final String id;
    private final int modelId;
    private final Block block;
    private final BlockState state;
    private final Item item;
    private final int amountPerExtraction;
    private final int extractions;
    private final int cooldownSeconds;
    private final int spawnWeight;
    private final Set<String> dimensions;
    private final int minY;
    private final int maxY;
    private final String design;
    /**
     * Filled only in the constructor and reached only through acceptsBlock, so it does not change
     * after construction.
     */
    private final Set<Block> visualBlocks = new HashSet<>();
    private final ReplaceBlockConfiguration generation;

    private NodeDefinition(String key, Settings.Resource config) {
        this.key = key;
        // For example, key "iron" gives id "rust_nodes:iron", and the model id is hashed from this
        // full string.
        this.id = NAMESPACE + ":" + key;
        this.modelId = modelIdOf(this.id);
        this.block = lookupBlock(config.block, key);
        // The block's default state is both the node state and the replacement state given to
        // BlockRules.compile.
        this.state = block.m_49966_();
        this.item = lookupItem(config.item, key);
        this.amountPerExtraction = config.amount_per_extraction;
        this.extractions = config.extractions;
        this.cooldownSeconds = config.cooldown_seconds;
        this.spawnWeight = config.spawn_weight;
        // Set.copyOf throws NullPointerException if the list or any element is null, and it drops
        // duplicates.
        this.dimensions = Set.copyOf(config.dimensions);
        // A missing y_range stores the int extremes, which allowsY treats as unbounded and
        // hasYRange detects.
        this.minY = config.y_range == null ? Integer.MIN_VALUE : config.y_range.min;
        this.maxY = config.y_range == null ? Integer.MAX_VALUE : config.y_range.max;
        this.design = config.design;
        // Visual block ids that fail to parse or are not registered are skipped silently, unlike
        // block and item, which throw.
        for (String id : config.visual_blocks) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location != null && ForgeRegistries.BLOCKS.containsKey(location)) {
                visualBlocks.add(ForgeRegistries.BLOCKS.getValue(location));
            }
        }

        List<OreConfiguration.TargetBlockState> targets = BlockRules.compile(key, config.allowed_blocks, state);
        this.generation = new ReplaceBlockConfiguration(targets);
    }

    public static NodeDefinition from(String key, Settings.Resource config) {
        return new NodeDefinition(key, config);
    }

    private static Block lookupBlock(String id, String key) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Block found = location != null && ForgeRegistries.BLOCKS.containsKey(location)
                ? ForgeRegistries.BLOCKS.getValue(location) : null;
        // Blocks.f_50016_ is rejected the same way as an unregistered id.
        if (found == null || found == Blocks.f_50016_) {
            throw new IllegalArgumentException("recurso '" + key + "': bloque desconocido '" + id + "'");
        }
        return found;
    }

    private static Item lookupItem(String id, String key) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item found = location != null && ForgeRegistries.ITEMS.containsKey(location)
                ? ForgeRegistries.ITEMS.getValue(location) : null;
        // Items are rejected only when the lookup gives null; there is no sentinel check like the
        // one for blocks.
        if (found == null) {
            throw new IllegalArgumentException("recurso '" + key + "': ítem desconocido '" + id + "'");
        }
        return found;
    }

    public String id() {
        return id;
    }

    /** Stable identifier that links this node to its client-side model. */
    public int modelId() {
        return modelId;
    }

    /** Stable identifier derived from the node id: the same key always resolves to the same value. */
    public static int modelIdOf(String id) {
        CRC32 crc = new CRC32();
        crc.update(id.getBytes(StandardCharsets.UTF_8));
        // getValue is an unsigned 32-bit value in a long, and the remainder below 2^22 makes the
        // int cast lossless and the result non-negative. Different ids can still collide, which
        // the catalog reports.
        return MODEL_ID_BASE + (int) (crc.getValue() % MODEL_ID_SPAN);
    }

    public String key() {
        return key;
    }

    public Block block() {
        return block;
    }

    public BlockState state() {
        return state;
    }

    public Item item() {
        return item;
    }

    public int amountPerExtraction() {
        return amountPerExtraction;
    }

    public int extractions() {
        return extractions;
    }

    public int cooldownSeconds() {
        return cooldownSeconds;
    }

    public int spawnWeight() {
        return spawnWeight;
    }

    public Set<String> dimensions() {
        return dimensions;
    }

    public String design() {
        return design;
    }

    public boolean allowsY(int y) {
        return y >= minY && y <= maxY;
    }

    /** Whether the node limits its height range (false: no bounds from y_range). */
    public boolean hasYRange() {
        // A range set exactly to Integer.MIN_VALUE and Integer.MAX_VALUE is indistinguishable from
        // no range and returns false.
        return minY != Integer.MIN_VALUE || maxY != Integer.MAX_VALUE;
    }

    public int minY() {
        return minY;
    }

    public int maxY() {
        return maxY;
    }

    public ReplaceBlockConfiguration generation() {
        return generation;
    }

    public boolean hasGenerationTargets() {
        // Empty when BlockRules.compile produced no targets; NodeCatalog leaves such nodes out of
        // every generation pool.
        return !generation.f_161083_.isEmpty();
    }

    /** Whether the given state qualifies to become this node while generating. */
    public boolean canReplace(BlockState candidate, RandomSource random) {
        // One matching target is enough, and each target's test receives the random source.
        for (OreConfiguration.TargetBlockState target : generation.f_161083_) {
            if (target.f_161032_.m_213865_(candidate, random)) {
                return true;
            }
        }
        return false;
    }

    public boolean allowsDimension(String dimensionId) {
        // An empty dimension set allows every dimension.
        return dimensions.isEmpty() || dimensions.contains(dimensionId);
    }

    /** Whether a block corresponds to this node as cell or as visual variant. */
    public boolean acceptsBlock(Block candidate) {
        // Uses identity comparison on Block instances, both for the main block and through the
        // HashSet.
        return candidate == block || visualBlocks.contains(candidate);
    }
}
