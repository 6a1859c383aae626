/*
 * Holds the global configuration as public fields grouped into nested sections (performance,
 * tasks, generation, population, visual and named resource entries), each pre-filled with
 * defaults. normalize() repairs an instance in place: it replaces missing sections with fresh
 * ones, then has each section clamp numbers into fixed ranges, clean string lists and reset
 * unknown text values to fallbacks. defaults() builds a new instance and runs the same pass. The
 * static helpers clamp and cleanStrings do the range and list work for every section. Design, Part
 * and Hitbox are plain data holders that normalize does not touch.
 */
package com.galbeza.rustnodes.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Modelo das configurações globais.
 */
public final class Settings {
    public static final int SCHEMA_VERSION = 4;
    public static final int MIN_SCHEMA_VERSION = 2;

    public int schema_version = SCHEMA_VERSION;
    public boolean require_confirmation = true;
    public Performance performance = new Performance();
    public Tasks tasks = new Tasks();
    public Generation generation = new Generation();
    public Population population = new Population();
    public Visual visual = new Visual();
    public Map<String, Resource> resources = defaultResources();

    /**
     * With the field defaults, the one visible effect of the normalize pass is that
     * visual.pattern, which starts empty, becomes the five-cell cross.
     */
    public static Settings defaults() {
        Settings settings = new Settings();
        settings.normalize();
        return settings;
    }

    /**
     * Null sections are replaced first because the per-section calls below dereference them. Every
     * step is idempotent, so a second call leaves the same values.
     */
    public void normalize() {
        if (performance == null) performance = new Performance();
        if (tasks == null) tasks = new Tasks();
        if (generation == null) generation = new Generation();
        if (population == null) population = new Population();
        if (visual == null) visual = new Visual();
        if (resources == null) resources = defaultResources();

        performance.normalize();
        tasks.normalize();
        generation.normalize();
        population.normalize();
        visual.normalize();

        // Removing through the values view deletes whole map entries whose value is null, so the
        // loop below can call normalize on each remaining resource.
        resources.values().removeIf(resource -> resource == null);
        for (Resource resource : resources.values()) {
            resource.normalize();
        }
    }

    /**
     * A LinkedHashMap keeps the five entries in insertion order: iron, gold, diamond, emerald,
     * netherite. The four overworld entries share one immutable stone list, but Resource.of copies
     * it into each resource's own ArrayList.
     */
    private static Map<String, Resource> defaultResources() {
        Map<String, Resource> result = new LinkedHashMap<>();
        List<String> stone = List.of("minecraft:stone", "minecraft:deepslate");
        result.put("iron", Resource.of("minecraft:iron_ore", "minecraft:raw_iron", 1800, 100, "minecraft:overworld", stone));
        result.put("gold", Resource.of("minecraft:gold_ore", "minecraft:raw_gold", 2400, 50, "minecraft:overworld", stone));
        result.put("diamond", Resource.of("minecraft:diamond_ore", "minecraft:diamond", 3600, 5, "minecraft:overworld", stone));
        result.put("emerald", Resource.of("minecraft:emerald_ore", "minecraft:emerald", 3600, 2, "minecraft:overworld", stone));
        result.put("netherite", Resource.of("minecraft:ancient_debris", "minecraft:netherite_scrap", 5400, 1, "minecraft:the_nether", List.of("minecraft:netherrack", "minecraft:basalt", "minecraft:blackstone")));
        return result;
    }

    public static final class Performance {
        public boolean advanced_visuals = false;
        public boolean animation_cracks = true;
        public int chunk_installs_per_tick = 8;
        public int mining_grace_ticks = 10;

        void normalize() {
            // Out-of-range values snap to the nearest bound, so chunk_installs_per_tick 0 becomes
            // 1 and 100 becomes 64.
            chunk_installs_per_tick = clamp(chunk_installs_per_tick, 1, 64);
            mining_grace_ticks = clamp(mining_grace_ticks, 4, 40);
        }
    }

    public static final class Tasks {
        public int batch_chunks = 1;
        public int delay_ticks = 1;
        public int progress_update_interval = 5;
        public boolean silent = false;
        public int max_chunks = 16384;

        void normalize() {
            batch_chunks = clamp(batch_chunks, 1, 4);
            delay_ticks = clamp(delay_ticks, 1, 200);
            progress_update_interval = clamp(progress_update_interval, 1, 200);
            max_chunks = clamp(max_chunks, 1, 1_000_000);
        }
    }

    public static final class Generation {
        public boolean enabled = true;
        public boolean chunk_loading_enabled = true;
        public List<String> disabled_dimensions = new ArrayList<>();
        public int fallback_attempts_per_chunk = 1;
        public int fallback_min_y = -64;
        public int fallback_max_y = 256;

        void normalize() {
            disabled_dimensions = cleanStrings(disabled_dimensions);
            fallback_attempts_per_chunk = clamp(fallback_attempts_per_chunk, 1, 16);
            fallback_min_y = clamp(fallback_min_y, -2048, 2047);
            // The upper bound is clamped against the already-clamped lower bound, so an inverted
            // range collapses to one height: min 100 with max 50 gives max 100.
            fallback_max_y = clamp(fallback_max_y, fallback_min_y, 2047);
        }

        /**
         * Exact, case-sensitive lookup in the trimmed, deduplicated list left by normalize; an id
         * with surrounding spaces does not match.
         */
        public boolean isDimensionDisabled(String dimensionId) {
            return disabled_dimensions.contains(dimensionId);
        }
    }

    public static final class Population {
        public int max_chunks = 4096;
        public int min_y = -64;
        public int max_y = 256;
        public int attempts_per_chunk = 1;
        public boolean load_unloaded_chunks = true;
        public List<String> disabled_dimensions = new ArrayList<>();

        void normalize() {
            max_chunks = clamp(max_chunks, 1, 1_000_000);
            min_y = clamp(min_y, -2048, 2047);
            // Same order as in Generation: min_y is fixed first, then max_y is raised to at least
            // min_y.
            max_y = clamp(max_y, min_y, 2047);
            attempts_per_chunk = clamp(attempts_per_chunk, 1, 16);
            disabled_dimensions = cleanStrings(disabled_dimensions);
        }

        public boolean isDimensionDisabled(String dimensionId) {
            return disabled_dimensions.contains(dimensionId);
        }
    }

    public static final class Visual {
        public float model_scale = 1.0F;
        public float view_range = 32.0F;
        public String cooldown_behavior = "despawn";
        public String exhausted_block = "minecraft:stone";
        public String pattern_mode = "custom";
        public int max_pattern_size = 5;
        public List<Offset> pattern = new ArrayList<>();

        void normalize() {
            model_scale = clamp(model_scale, 0.05F, 8.0F);
            view_range = clamp(view_range, 4.0F, 128.0F);
            // Any other value, including null or a misspelling, resets to despawn; an accepted
            // value keeps its original casing, so readers such as showsExhaustedBlock compare with
            // equalsIgnoreCase.
            if (!"static_exhausted".equalsIgnoreCase(cooldown_behavior)) cooldown_behavior = "despawn";
            if (!"flat".equalsIgnoreCase(pattern_mode)) pattern_mode = "custom";
            if (exhausted_block == null || exhausted_block.isBlank()) exhausted_block = "minecraft:stone";
            max_pattern_size = clamp(max_pattern_size, 1, 5);
            // Nulls are dropped before the empty check, so a list holding only nulls also falls
            // back to the cross; the 25-entry cap is applied before offsets are clamped.
            if (pattern == null) pattern = new ArrayList<>();
            pattern.removeIf(offset -> offset == null);
            if (pattern.isEmpty()) pattern = crossPattern();
            if (pattern.size() > 25) pattern = new ArrayList<>(pattern.subList(0, 25));
            // Each offset axis ends up in -2..2, so a pattern spans at most five cells per axis,
            // matching the upper bound of max_pattern_size.
            for (Offset offset : pattern) offset.normalize();
        }

        public boolean showsExhaustedBlock() {
            return "static_exhausted".equalsIgnoreCase(cooldown_behavior);
        }

        /**
         * In flat mode the stored pattern is ignored and a single origin offset is used; otherwise
         * the live list itself is returned, not a copy.
         */
        public List<Offset> effectivePattern() {
            return "flat".equalsIgnoreCase(pattern_mode) ? List.of(new Offset(0, 0, 0)) : pattern;
        }

        /**
         * Largest horizontal Chebyshev distance from the origin, ignoring y: the cross gives 1,
         * flat gives 0, and a lone offset (2, 0, -1) gives 2.
         */
        public int patternRadius() {
            int radius = 0;
            for (Offset offset : effectivePattern()) radius = Math.max(radius, Math.max(Math.abs(offset.x), Math.abs(offset.z)));
            return radius;
        }

        /**
         * Bounds start at 0, so the origin is always inside the box even if no offset covers it.
         * The result is the larger of the x and z spans, capped by max_pattern_size: the cross
         * spans -1..1 on both axes, giving 3, or 2 when max_pattern_size is 2.
         */
        public float hitboxWidth() {
            int minX = 0, maxX = 0, minZ = 0, maxZ = 0;
            for (Offset offset : effectivePattern()) {
                minX = Math.min(minX, offset.x); maxX = Math.max(maxX, offset.x);
                minZ = Math.min(minZ, offset.z); maxZ = Math.max(maxZ, offset.z);
            }
            return Math.min(max_pattern_size, Math.max(maxX - minX + 1, maxZ - minZ + 1));
        }

        /**
         * Vertical span counted the same way, including the origin row: offsets at y 0 and 2 give
         * 3, while the cross, lying at y 0, gives 1.
         */
        public float hitboxHeight() {
            int minY = 0, maxY = 0;
            for (Offset offset : effectivePattern()) { minY = Math.min(minY, offset.y); maxY = Math.max(maxY, offset.y); }
            return Math.min(max_pattern_size, maxY - minY + 1);
        }

        private static List<Offset> crossPattern() {
            return new ArrayList<>(List.of(new Offset(0, 0, 0), new Offset(1, 0, 0), new Offset(-1, 0, 0), new Offset(0, 0, 1), new Offset(0, 0, -1)));
        }
    }

    public static final class Offset {
        public int x;
        public int y;
        public int z;

        public Offset() {}

        public Offset(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

        void normalize() { x = clamp(x, -2, 2); y = clamp(y, -2, 2); z = clamp(z, -2, 2); }
    }

    public static final class Resource {
        public String block = "";
        public String item = "";
        public int amount_per_extraction = 1;
        public int extractions = 1;
        public int cooldown_seconds = 1800;
        public int spawn_weight = 0;
        public List<String> dimensions = new ArrayList<>();
        public List<String> allowed_blocks = new ArrayList<>();
        public List<String> visual_blocks = new ArrayList<>();
        public YRange y_range = null;
        public String design = null;

        /**
         * Both lists are copied into fresh ArrayLists, so the resource owns mutable lists
         * independent of the shared immutable inputs; amount_per_extraction and extractions keep
         * their default of 1.
         */
        static Resource of(String block, String item, int cooldown, int weight, String dimension, List<String> allowed) {
            Resource resource = new Resource();
            resource.block = block; resource.item = item; resource.cooldown_seconds = cooldown; resource.spawn_weight = weight;
            resource.dimensions = new ArrayList<>(List.of(dimension)); resource.allowed_blocks = new ArrayList<>(allowed);
            return resource;
        }

        /**
         * A missing block or item becomes an empty string rather than null; cooldown_seconds gets
         * only a floor of 0 and no upper cap.
         */
        void normalize() {
            if (block == null) block = "";
            if (item == null) item = "";
            amount_per_extraction = clamp(amount_per_extraction, 1, 64);
            extractions = clamp(extractions, 1, 64);
            cooldown_seconds = Math.max(0, cooldown_seconds);
            spawn_weight = clamp(spawn_weight, 0, 100_000);
            dimensions = cleanStrings(dimensions);
            allowed_blocks = cleanStrings(allowed_blocks);
            visual_blocks = cleanStrings(visual_blocks);
            // An absent y_range stays null; only a present range is repaired.
            if (y_range != null) y_range.normalize();
            // Blank design names are stored as null and others are trimmed, so "  x " becomes "x".
            if (design == null || design.isBlank()) design = null;
            else design = design.trim();
        }
    }

    public static final class YRange {
        public int min = -2048;
        public int max = 2047;

        /**
         * max is clamped against the repaired min, so max >= min afterwards.
         */
        void normalize() { min = clamp(min, -2048, 2047); max = clamp(max, min, 2047); }
    }

    /**
     * Planta-baixa 3D de um design: até {@value #MAX_PARTS} partes (blocos ou itens).
     */
    public static final class Design {
        /** Complexidade máxima: 16 partes no total. */
        public static final int MAX_PARTS = 16;
        public List<Part> parts = new ArrayList<>();
        public Hitbox hitbox = new Hitbox();
    }

    public static final class Part {
        public String type = "block";
        public String block = "";
        public String item = "";
        public int custom_model_data = 0;
        public float[] offset = {0, 0, 0};
        public float[] scale = {1, 1, 1};
        public float[] rotation = {0, 0, 0};
        /** Brilho fixo da parte; `null` quando não definido. */
        public Integer brightness = null;

        /**
         * Any type other than item, in any letter case, counts as a block part, including the
         * default.
         */
        public boolean isItem() { return "item".equalsIgnoreCase(type); }
    }

    public static final class Hitbox {
        public float width = 1.0F;
        public float height = 1.0F;
        public float y_offset = 0.0F;
    }
    /**
     * Bounds are inclusive: clamp(70, 1, 64) gives 64 and clamp(0, 1, 64) gives 1.
     */
    static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    /**
     * NaN and both infinities map to the lower bound, so a non-finite model_scale becomes 0.05,
     * even for positive infinity.
     */
    static float clamp(float value, float min, float max) { return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : min; }

    /**
     * Always returns a new mutable list, empty for null input, that skips null and blank entries,
     * trims the rest and keeps first occurrences in order: [" a", null, "a", " ", "b"] gives ["a",
     * "b"].
     */
    static List<String> cleanStrings(List<String> values) {
        List<String> result = new ArrayList<>();
        if (values == null) return result;
        for (String value : values) {
            if (value == null) continue;
            String trimmed = value.trim();
            if (!trimmed.isEmpty() && !result.contains(trimmed)) result.add(trimmed);
        }
        return result;
    }
}
