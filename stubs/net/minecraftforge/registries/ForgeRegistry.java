// Stand-in of Forge's registry (not Forge's code): an ordered id -> value map with optional tags.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITagManager;

final class ForgeRegistry<V> implements IForgeRegistry<V>, ITagManager<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new HashMap<>();
    private final Map<ResourceLocation, Set<V>> tags = new HashMap<>();

    @Override public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }

    /**
     * A missing id gives null here, while Forge's block and item registries give their default
     * value, air, instead.
     */
    @Override public V getValue(ResourceLocation key) { return values.get(key); }

    @Override public ResourceLocation getKey(V value) { return keys.get(value); }

    @Override public ITagManager<V> tags() { return this; }

    @Override public void register(ResourceLocation key, V value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration " + key);
        keys.put(value, key);
    }

    void tag(String id, Set<V> members) { tags.put(ResourceLocation.m_135820_(id), members); }

    @Override public boolean isKnownTagName(TagKey<V> name) { return tags.containsKey(name.location()); }

    @Override public boolean contains(TagKey<V> name, V value) { return tags.getOrDefault(name.location(), Set.of()).contains(value); }

    @Override public Iterator<V> iterator() { return values.values().iterator(); }
}
