// Stand-in of the host's datapack loading (not the game's code): reads the Forge biome modifiers
// (forge:add_features) of the data folders it is given, with the placed and configured features they name,
// into the biomes' generation settings.
package net.minecraft.server.packs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraftforge.registries.ForgeRegistries;

public final class DataPacks {
    private DataPacks() { }

    /** The biomes (id to its one tag) with the features their biome modifiers add. */
    public static Map<String, Biome> biomes(List<Path> roots, Map<String, String> tags) {
        Map<String, Biome> biomes = new LinkedHashMap<>();
        tags.forEach((id, tag) -> biomes.put(id, new Biome(Set.of(tag), new BiomeGenerationSettings())));
        for (Path root : roots) {
            for (Path file : files(root, "forge/biome_modifier")) {
                JsonObject modifier = read(file);
                // Only forge:add_features is applied; Forge's other modifier types, such as
                // forge:remove_features or forge:add_spawns, are skipped here rather than applied.
                if (!"forge:add_features".equals(modifier.get("type").getAsString())) continue;
                // One string is read here, a biome id or a '#' tag; Forge also accepts a list of
                // biome ids.
                String target = modifier.get("biomes").getAsString();
                // A '#' tag in features is treated as a plain id here, while Forge expands it to
                // the tag's placed features.
                for (String id : strings(modifier.get("features"))) {
                    Holder<PlacedFeature> feature = placed(roots, ResourceLocation.m_135820_(id));
                    biomes.forEach((biomeId, biome) -> {
                        if (target.equals(biomeId) || biome.tags().contains(target.substring(1))) {
                            biome.generationSettings().add(modifier.get("step").getAsString(), feature);
                        }
                    });
                }
            }
        }
        return biomes;
    }

    private static Holder<PlacedFeature> placed(List<Path> roots, ResourceLocation id) {
        JsonObject json = read(find(roots, id, "worldgen/placed_feature"));
        List<PlacementModifier> modifiers = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("placement")) {
            JsonObject modifier = element.getAsJsonObject();
            switch (modifier.get("type").getAsString()) {
                case "minecraft:count" -> modifiers.add(CountPlacement.m_191628_(modifier.get("count").getAsInt()));
                case "minecraft:in_square" -> modifiers.add(InSquarePlacement.m_191715_());
                case "minecraft:height_range" -> {
                    JsonObject height = modifier.getAsJsonObject("height");
                    // Only the triangular height (a trapezoid without plateau) is modelled here.
                    if (!"minecraft:trapezoid".equals(height.get("type").getAsString())
                            || height.has("plateau") && height.get("plateau").getAsInt() != 0) {
                        throw new IllegalArgumentException(id + ": altura no soportada " + height);
                    }
                    // Only absolute anchors are read; vanilla also allows above_bottom and
                    // below_top, which fail here.
                    modifiers.add(HeightRangePlacement.m_191692_(
                            VerticalAnchor.m_158922_(height.getAsJsonObject("min_inclusive").get("absolute").getAsInt()),
                            VerticalAnchor.m_158922_(height.getAsJsonObject("max_inclusive").get("absolute").getAsInt())));
                }
                // One biome per dimension here: every position passes the biome filter.
                case "minecraft:biome" -> { }
                // Vanilla defines more placement modifiers, such as rarity_filter and heightmap,
                // which throw here.
                default -> throw new IllegalArgumentException(id + ": modificador no soportado " + modifier.get("type"));
            }
        }
        ResourceLocation configuredId = ResourceLocation.m_135820_(json.get("feature").getAsString());
        JsonObject configured = read(find(roots, configuredId, "worldgen/configured_feature"));
        // The configured feature's config is never read: each feature gets
        // NoneFeatureConfiguration, while the game decodes config with that feature's codec.
        Feature<?> feature = ForgeRegistries.FEATURES.getValue(ResourceLocation.m_135820_(configured.get("type").getAsString()));
        if (feature == null) throw new IllegalArgumentException(configuredId + ": feature desconocida " + configured.get("type"));
        @SuppressWarnings("unchecked")
        ConfiguredFeature<?, ?> built = new ConfiguredFeature<>((Feature<NoneFeatureConfiguration>) feature, NoneFeatureConfiguration.f_67816_);
        return Holder.reference(ResourceKey.m_135785_(Registries.PLACED_FEATURE, id),
                new PlacedFeature(Holder.m_205709_(built), modifiers));
    }

    private static List<String> strings(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element.isJsonArray()) element.getAsJsonArray().forEach(item -> result.add(item.getAsString()));
        else result.add(element.getAsString());
        return result;
    }

    private static Path find(List<Path> roots, ResourceLocation id, String kind) {
        for (Path root : roots) {
            Path file = root.resolve("data/" + id.m_135827_() + "/" + kind + "/" + id.getPath() + ".json");
            if (Files.isRegularFile(file)) return file;
        }
        throw new IllegalArgumentException("No existe " + kind + " " + id);
    }

    private static List<Path> files(Path root, String kind) {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return List.of();
        try (Stream<Path> namespaces = Files.list(data)) {
            List<Path> result = new ArrayList<>();
            for (Path namespace : namespaces.sorted().toList()) {
                Path folder = namespace.resolve(kind);
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> list = Files.list(folder)) {
                    list.filter(file -> file.toString().endsWith(".json")).sorted().forEach(result::add);
                }
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
