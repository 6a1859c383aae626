package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.node.ChunkKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class WorldgenNodeRecorder {
	private static final int MAX_CHUNKS = 32768;

	public record Entry(BlockPos pos, String resource, long[] arms) {
	}

	private record Slot(String resource, long[] arms) {
	}

	private static final Map<ChunkKey, Map<Long, Slot>> PENDING = new ConcurrentHashMap<>();
	private static final Map<Long, Map<Long, Slot>> UNRESOLVED = new ConcurrentHashMap<>();

	private WorldgenNodeRecorder() {
	}

	public static void record(ResourceKey<Level> dimension, BlockPos pos, String resource, long[] arms) {
		// Shifting block X and Z right by 4 gives the chunk coordinate, and it rounds toward
		// negative infinity, so block -1 falls in chunk -1.
		ChunkKey key = new ChunkKey(dimension, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
		stash(PENDING, key, pos, new Slot(resource, arms));
	}

	/** Stashes a node keyed by chunk position only, without a dimension. */
	public static void recordUnresolved(int chunkX, int chunkZ, BlockPos pos, String resource, long[] arms) {
		stash(UNRESOLVED, ChunkPos.m_45589_(chunkX, chunkZ), pos, new Slot(resource, arms));
	}

	public static List<Entry> drain(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
		// Removing the whole chunk map means a second drain of the same chunk returns an empty
		// list.
		Map<Long, Slot> map = PENDING.remove(new ChunkKey(dimension, chunkX, chunkZ));
		return map == null ? List.of() : toEntries(map);
	}

	/**
	 * Drains the stashed nodes of a chunk that the predicate accepts; rejected
	 * nodes remain stashed.
	 */
	public static List<Entry> drainUnresolved(int chunkX, int chunkZ, Predicate<Entry> accept) {
		long key = ChunkPos.m_45589_(chunkX, chunkZ);
		Map<Long, Slot> map = UNRESOLVED.get(key);
		if (map == null) {
			return List.of();
		}
		List<Entry> accepted = new ArrayList<>();
		Iterator<Map.Entry<Long, Slot>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Slot> raw = iterator.next();
			Entry entry = new Entry(BlockPos.m_122022_(raw.getKey()), raw.getValue().resource(), raw.getValue().arms());
			if (accept.test(entry)) {
				accepted.add(entry);
				// Removing through the iterator is what keeps rejected nodes stashed; only
				// accepted ones leave the inner map.
				iterator.remove();
			}
		}
		// The emptiness check and the removal run as one step against recordUnresolved, so a node
		// recorded meanwhile is never discarded with the map.
		UNRESOLVED.computeIfPresent(key, (ignored, current) -> current.isEmpty() ? null : current);
		return accepted;
	}

	/**
	 * Unlike drain, this leaves the stashed nodes in place.
	 */
	public static List<Entry> peek(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
		Map<Long, Slot> map = PENDING.get(new ChunkKey(dimension, chunkX, chunkZ));
		return map == null ? List.of() : toEntries(map);
	}

	public static void clear(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
		PENDING.remove(new ChunkKey(dimension, chunkX, chunkZ));
	}

	public static void clearAll() {
		PENDING.clear();
		UNRESOLVED.clear();
	}

	private static List<Entry> toEntries(Map<Long, Slot> map) {
		List<Entry> result = new ArrayList<>(map.size());
		for (Map.Entry<Long, Slot> entry : map.entrySet()) {
			result.add(new Entry(BlockPos.m_122022_(entry.getKey()), entry.getValue().resource(), entry.getValue().arms()));
		}
		return result;
	}

	private static <K> void stash(Map<K, Map<Long, Slot>> chunks, K key, BlockPos pos, Slot slot) {
		chunks.compute(key, (ignored, map) -> {
			// Added inside compute, so a drain of the chunk never leaves the node in a dropped map.
			map = map == null ? new ConcurrentHashMap<>() : map;
			map.put(pos.m_121878_(), slot);
			return map;
		});
		trim(chunks);
	}

	/** Once over the cap, drops arbitrary chunks until three quarters of the cap remain. */
	private static <K> void trim(Map<K, ?> map) {
		if (map.size() <= MAX_CHUNKS) {
			return;
		}
		// With the cap of 32768 this leaves 24576 chunks, so a map at 32769 loses 8193 chunk
		// entries and trimming is not repeated on every later insert.
		int toRemove = map.size() - MAX_CHUNKS * 3 / 4;
		Iterator<K> iterator = map.keySet().iterator();
		while (toRemove-- > 0 && iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}
}
