// Stand-in of Forge's IForgeRegistry (not Forge's code): ids to values and back.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> extends Iterable<V> {
    boolean containsKey(ResourceLocation key);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    ITagManager<V> tags();

    void register(ResourceLocation key, V value);
}
