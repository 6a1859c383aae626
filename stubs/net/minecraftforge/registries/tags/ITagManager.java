// Stand-in of Forge's ITagManager (not Forge's code): the tags a registry knows.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    boolean isKnownTagName(TagKey<V> name);

    /** Whether the value belongs to the tag. */
    boolean contains(TagKey<V> name, V value);
}
