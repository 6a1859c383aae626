/*
 * Builds an unmodifiable registry of node definitions from config resources and reports each
 * resource that fails to resolve. It caches, per dimension id, a pool of generable definitions
 * created on first use. pick filters that pool by height and chooses a definition in proportion to
 * spawn weight. Definitions never change after construction, so cached pools stay valid for the
 * catalog's lifetime.
 */
package com.galbeza.rustnodes.node;

import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.config.ValidationReport;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

/**
 * Immutable registry of all node kinds. Problems found while building it are
 * reported to the given report, dropping the invalid resource.
 *
 * <p>In addition it precomputes per-dimension weighted pools for fair
 * generation.
 */
public final class NodeCatalog {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, NodeDefinition> definitions;
    /**
     * ConcurrentHashMap lets several threads run computeIfAbsent on the same dimension; each pool
     * reads only the immutable definitions.
     */
    private final Map<String, Pool> pools = new ConcurrentHashMap<>();

    private NodeCatalog(Map<String, NodeDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * Builds a catalog whose problems are logged instead of collected.
     */
    public static NodeCatalog build(Settings settings) {
        ValidationReport report = new ValidationReport();
        // Delegates to the report-collecting overload, then logs only the report's errors.
        NodeCatalog catalog = build(settings, report);
        for (ValidationReport.Issue issue : report.errors()) {
            LOGGER.error("[Rust Nodes] Recurso ignorado: {}", issue.format());
        }
        return catalog;
    }

    public static NodeCatalog build(Settings settings, ValidationReport report) {
        Map<String, NodeDefinition> result = new LinkedHashMap<>();
        Map<Integer, String> modelIds = new HashMap<>();
        for (Map.Entry<String, Settings.Resource> entry : settings.resources.entrySet()) {
            try {
                // from throws IllegalArgumentException for an unknown block or item; that resource
                // is reported and left out of the catalog.
                NodeDefinition definition = NodeDefinition.from(entry.getKey(), entry.getValue());
                // The id is derived from the key by hash: two keys may collide.
                String other = modelIds.putIfAbsent(definition.modelId(), definition.key());
                // A model id collision is reported but both definitions stay in the catalog,
                // sharing the same modelId.
                if (other != null) {
                    report.error("resources." + entry.getKey(), "su identificador de modelo ("
                            + definition.modelId() + ") coincide con el de '" + other
                            + "'. Cambia el nombre de uno de los dos recursos.");
                }
                result.put(entry.getKey(), definition);
            } catch (IllegalArgumentException e) {
                report.error("resources." + entry.getKey(), e.getMessage());
            }
        }
        // LinkedHashMap keeps config order, which fixes the iteration order of all() and of each
        // pool's candidates.
        return new NodeCatalog(Collections.unmodifiableMap(result));
    }

    public NodeDefinition get(String key) {
        return definitions.get(key);
    }

    public Collection<NodeDefinition> all() {
        return definitions.values();
    }

    public int size() {
        return definitions.size();
    }

    /** Weighted pick of a generable node for the dimension at a given height, or null. */
    public NodeDefinition pick(String dimensionId, int y, RandomSource random) {
        return pools.computeIfAbsent(dimensionId, this::buildPool).pick(y, random);
    }

    /** Whether any generable node exists in this dimension, regardless of height (cheap prefilter). */
    public boolean hasGenerable(String dimensionId) {
        return pools.computeIfAbsent(dimensionId, this::buildPool).total() > 0;
    }

    private Pool buildPool(String dimensionId) {
        List<NodeDefinition> candidates = new ArrayList<>();
        for (NodeDefinition definition : definitions.values()) {
            // A candidate needs a positive weight, at least one compiled target block, and a
            // dimension match, where an empty dimension set matches every dimension.
            if (definition.spawnWeight() > 0 && definition.hasGenerationTargets()
                    && definition.allowsDimension(dimensionId)) {
                candidates.add(definition);
            }
        }
        NodeDefinition[] array = candidates.toArray(new NodeDefinition[0]);
        // cumulative[i] is the running weight total: weights 3, 5, 2 give 3, 8, 10 with total 10.
        int[] cumulative = new int[array.length];
        int total = 0;
        for (int i = 0; i < array.length; i++) {
            total += array[i].spawnWeight();
            cumulative[i] = total;
        }
        return new Pool(array, cumulative, total);
    }

    private record Pool(NodeDefinition[] definitions, int[] cumulative, int total) {

        NodeDefinition pick(int y, RandomSource random) {
            // total counts candidates at every height, so hasGenerable can be true while pick
            // still returns null for a given y.
            if (total <= 0) {
                return null;
            }
            // range is the weight sum of only the candidates allowed at y, so heights outside a
            // node's range do not dilute the others.
            int range = 0;
            for (NodeDefinition definition : definitions) {
                if (definition.allowsY(y)) {
                    range += definition.spawnWeight();
                }
            }
            if (range <= 0) {
                return null;
            }
            // Trace with weights 3, 5, 2, all allowed and range 10: a target of 4 becomes 1 after
            // the first candidate and -4 after the second, so the second is picked.
            int target = random.m_188503_(range);
            NodeDefinition last = null;
            for (NodeDefinition definition : definitions) {
                if (definition.allowsY(y)) {
                    last = definition;
                    target -= definition.spawnWeight();
                    if (target < 0) {
                        return definition;
                    }
                }
            }
            // The result is the last allowed candidate, reached only if the subtractions never
            // take target below zero.
            return last;
        }
    }
}
