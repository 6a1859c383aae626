/*
 * Turns a resource's allowed_blocks strings into ore-target rules that all place the same result
 * state. Entries starting with '#' become block-tag tests, while plain ids become single-block
 * tests removed of duplicates. An air entry also admits cave and void air. Bad entries are logged
 * and skipped, so the returned list can be empty.
 */
package com.galbeza.rustnodes.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class BlockRules {

    private static final Logger LOGGER = LogUtils.getLogger();

    private BlockRules() { }

    // Traduce allowed_blocks (ids o #tags) a validadores y compila cada uno contra el result dado.
    // Las entradas inválidas o desconocidas se avisan en el log y se omiten.
    public static List<OreConfiguration.TargetBlockState> compile(
            String resourceKey, List<String> entries, BlockState result) {
        List<RuleTest> tests = new ArrayList<>();
        List<Block> seenBlocks = new ArrayList<>();

        for (String raw : entries) {
            String entry = raw.trim();
            // Blank or whitespace-only entries are skipped without a warning.
            if (entry.isEmpty()) {
                continue;
            }

            if (entry.startsWith("#")) {
                // A bare '#' or a malformed id makes tryParse return null and is reported. A
                // well-formed tag that names no existing tag is accepted as it is.
                ResourceLocation tagId = ResourceLocation.m_135820_(entry.substring(1));
                if (tagId == null) {
                    warn(resourceKey, entry);
                    continue;
                }
                tests.add(new TagMatchTest(TagKey.m_203882_(Registries.f_256747_, tagId)));
                continue;
            }

            ResourceLocation blockId = ResourceLocation.m_135820_(entry);
            // A plain id counts only if it parses and is present in the block registry.
            Optional<Block> block = blockId != null && ForgeRegistries.BLOCKS.containsKey(blockId)
                    ? Optional.of(ForgeRegistries.BLOCKS.getValue(blockId))
                    : Optional.empty();
            if (block.isEmpty()) {
                warn(resourceKey, entry);
                continue;
            }
            addBlock(tests, seenBlocks, block.get());

            // Si se admite el aire, también valen sus variantes de cueva y de vacío.
            if (block.get() == Blocks.f_50016_) {
                addBlock(tests, seenBlocks, Blocks.f_50627_);
                addBlock(tests, seenBlocks, Blocks.f_50626_);
            }
        }

        List<OreConfiguration.TargetBlockState> targets = new ArrayList<>(tests.size());
        for (RuleTest test : tests) {
            targets.add(OreConfiguration.m_161021_(test, result));
        }
        return targets;
    }

    /**
     * Order of first appearance is kept. seenBlocks is the membership check, because the tests
     * themselves are not compared.
     */
    private static void addBlock(List<RuleTest> tests, List<Block> seenBlocks, Block block) {
        if (seenBlocks.contains(block)) {
            return;
        }
        seenBlocks.add(block);
        tests.add(new BlockMatchTest(block));
    }

    private static void warn(String resourceKey, String entry) {
        LOGGER.warn("[Rust Nodes] Recurso '{}': allowed_blocks contiene una entrada inválida o desconocida: '{}'",
                resourceKey, entry);
    }
}
