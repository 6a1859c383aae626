// Stand-in of the host's BiomeGenerationSettings (not the game's code): placed features per generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeGenerationSettings {
    /** Generation steps, in the host's order. */
    public static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings();

    private final List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();

    public BiomeGenerationSettings() {
        for (int i = 0; i < STEPS.size(); i++) steps.add(new ArrayList<>());
    }

    /**
     * An unknown step name is filed under raw_generation here, while the game names steps by an
     * enum, so none can be unknown.
     */
    public void add(String step, Holder<PlacedFeature> feature) { steps.get(Math.max(0, STEPS.indexOf(step))).add(feature); }

    public List<HolderSet<PlacedFeature>> m_47818_() {
        return steps.stream().map(HolderSet::new).toList();
    }
}
