/*
 * Keeps per-key extraction counts, per-key cooldown end times and an optional center position as
 * one named saved-data object on a server level. get loads it or creates it through that level's
 * data storage. load rebuilds the two maps and the center from the "progress" and "cooldowns"
 * lists and the "center" compound, and m_7176_ writes the same layout back. Each mutator that
 * changes state calls m_77762_ so the change is marked for saving.
 */
package com.galbeza.rustnodes.persistence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class NodeSavedData extends SavedData {
    private static final String DATA_NAME = "rust_nodes_state";

    /**
     * Holds only positive counts: setProgress drops zero or negative values, and load raises
     * stored values to at least 1.
     */
    private final Map<String, Integer> remainingExtractions = new HashMap<>();
    private final Map<String, Long> cooldownUntil = new HashMap<>();
    /**
     * Stays null until setCenter is called or a saved center with a non-empty dimension is loaded.
     */
    private Center center;

    public record Center(String dimension, int x, int y, int z) {
    }

    private NodeSavedData() {
    }

    public static NodeSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(NodeSavedData::load, NodeSavedData::new, DATA_NAME);
    }

    private static NodeSavedData load(CompoundTag tag) {
        NodeSavedData data = new NodeSavedData();
        ListTag progress = tag.m_128437_("progress", 10);
        for (int i = 0; i < progress.size(); i++) {
            CompoundTag entry = progress.m_128728_(i);
            // A saved remaining of 0 or -3 loads as 1, so a zero count never reappears after a
            // reload.
            data.remainingExtractions.put(entry.m_128461_("key"), Math.max(1, entry.m_128451_("remaining")));
        }
        ListTag cooldowns = tag.m_128437_("cooldowns", 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag entry = cooldowns.m_128728_(i);
            data.cooldownUntil.put(entry.m_128461_("key"), entry.m_128454_("until"));
        }
        // The center is read only if a compound tag named "center" exists, and it is skipped when
        // its dimension string is empty.
        if (tag.m_128425_("center", 10)) {
            CompoundTag center = tag.m_128469_("center");
            String dimension = center.m_128461_("dimension");
            if (!dimension.isEmpty()) {
                data.center = new Center(dimension, center.m_128451_("x"), center.m_128451_("y"), center.m_128451_("z"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag progress = new ListTag();
        for (Map.Entry<String, Integer> entry : remainingExtractions.entrySet()) {
            CompoundTag item = new CompoundTag();
            item.m_128359_("key", entry.getKey());
            item.m_128405_("remaining", entry.getValue());
            progress.add(item);
        }
        tag.m_128365_("progress", progress);
        ListTag cooldowns = new ListTag();
        for (Map.Entry<String, Long> entry : cooldownUntil.entrySet()) {
            CompoundTag item = new CompoundTag();
            item.m_128359_("key", entry.getKey());
            item.m_128356_("until", entry.getValue());
            cooldowns.add(item);
        }
        tag.m_128365_("cooldowns", cooldowns);
        // When center is null, no "center" tag is written, and load then leaves the center null.
        if (center != null) {
            CompoundTag centerTag = new CompoundTag();
            centerTag.m_128359_("dimension", center.dimension());
            centerTag.m_128405_("x", center.x());
            centerTag.m_128405_("y", center.y());
            centerTag.m_128405_("z", center.z());
            tag.m_128365_("center", centerTag);
        }
        return tag;
    }

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
        m_77762_();
    }

    /**
     * Returns defaultValue for keys that were never set and for keys whose count was dropped at
     * zero.
     */
    public int getProgress(String key, int defaultValue) {
        return remainingExtractions.getOrDefault(key, defaultValue);
    }

    public void setProgress(String key, int remaining) {
        // Removing the entry instead of storing 0 makes later reads fall back to the caller's
        // default.
        if (remaining <= 0) {
            remainingExtractions.remove(key);
        } else {
            remainingExtractions.put(key, remaining);
        }
        m_77762_();
    }

    public void removeProgress(String key) {
        // The data is marked dirty only when an entry was actually removed.
        if (remainingExtractions.remove(key) != null) {
            m_77762_();
        }
    }

    public boolean hasCooldown(String key) {
        return cooldownUntil.containsKey(key);
    }

    public long getCooldown(String key) {
        // An absent key reads as Long.MIN_VALUE, which is below any real value, while hasCooldown
        // tells a stored value apart from absence.
        return cooldownUntil.getOrDefault(key, Long.MIN_VALUE);
    }

    public void setCooldown(String key, long gameTime) {
        cooldownUntil.put(key, gameTime);
        m_77762_();
    }

    public void removeCooldown(String key) {
        if (cooldownUntil.remove(key) != null) {
            m_77762_();
        }
    }

    public Map<String, Long> cooldowns() {
        // Returns a read-only view backed by the live map, so it shows later changes and throws if
        // a caller tries to modify it.
        return Collections.unmodifiableMap(cooldownUntil);
    }
}
