// Stand-in of the host's Biome (not the game's code): its tags and its generation settings.
package net.minecraft.world.level.biome;

import java.util.Set;

public record Biome(Set<String> tags, BiomeGenerationSettings generationSettings) {
}
