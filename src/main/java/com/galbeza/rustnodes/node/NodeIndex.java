package com.galbeza.rustnodes.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * The runtime node store.
 *
 * <p>Alongside the node map, footprint "cells" (a node's center plus its decorative arms) are
 * tracked with their exact owner, so a cell only counts as owned while that same node instance is
 * still registered.
 */
public final class NodeIndex {
    /**
     * Keyed by the node's center block; a second node at the same key is rejected by register, so
     * this holds at most one node per position.
     */
    private final Map<BlockKey, NodeLocation> nodes = new HashMap<>();
    /**
     * Maps each footprint cell to the exact node instance that claimed it; entries can outlive
     * their owner until ownerOf drops them.
     */
    private final Map<BlockKey, NodeLocation> cells = new HashMap<>();
    private final Map<ChunkKey, List<NodeLocation>> nodesByChunk = new HashMap<>();
    private final Map<ChunkKey, Set<BlockKey>> cellsByChunk = new HashMap<>();
    /**
     * Reverse of cells per owner, so remove can release a node's whole footprint without scanning
     * every cell.
     */
    private final Map<NodeLocation, Set<BlockKey>> cellsByOwner = new HashMap<>();
    /** Nodes retired this tick, kept until {@link #endTick()}. */
    private final Map<ChunkKey, List<NodeLocation>> retired = new HashMap<>();

    /** Registers a node and, when it is worldgen-managed, its whole footprint. Returns false if it already exists. */
    public boolean register(NodeLocation node) {
        // putIfAbsent keeps the first registration; a duplicate leaves every index untouched.
        if (nodes.putIfAbsent(node.key(), node) != null) {
            return false;
        }
        nodesByChunk.computeIfAbsent(node.chunk(), ignored -> new ArrayList<>()).add(node);
        // Nodes that are not worldgen-managed claim no cells, so ownerOf never reports them.
        if (node.worldgenManaged()) {
            claim(node, node.pos());
            for (long arm : node.arms()) {
                claim(node, BlockPos.m_122022_(arm));
            }
        }
        return true;
    }

    public void remove(NodeLocation node) {
        if (nodes.remove(node.key()) == null) {
            return;
        }
        List<NodeLocation> byChunk = nodesByChunk.get(node.chunk());
        if (byChunk != null) {
            byChunk.remove(node);
            if (byChunk.isEmpty()) {
                nodesByChunk.remove(node.chunk());
            }
        }
        releaseAll(node);
    }

    public NodeLocation node(BlockKey key) {
        return nodes.get(key);
    }

    public List<NodeLocation> nodesIn(ChunkKey key) {
        List<NodeLocation> source = nodesByChunk.get(key);
        return source == null ? List.of() : source;
    }

    public Collection<ChunkKey> chunksWithNodes() {
        return new ArrayList<>(nodesByChunk.keySet());
    }

    public int size() {
        return nodes.size();
    }

    public List<NodeLocation> allNodes() {
        return new ArrayList<>(nodes.values());
    }

    /** Claims one footprint cell for {@code owner}. */
    public void claim(NodeLocation owner, BlockPos pos) {
        BlockKey key = BlockKey.of(owner.dimension(), pos);
        // A later claim on the same cell overwrites the earlier owner, but the earlier owner's
        // cellsByOwner set still lists the key.
        cells.put(key, owner);
        cellsByChunk.computeIfAbsent(key.chunk(), ignored -> new HashSet<>()).add(key);
        cellsByOwner.computeIfAbsent(owner, ignored -> new HashSet<>()).add(key);
    }

    /**
     * Drops a footprint cell, but only if {@code owner} actually holds it. A different node passing
     * through never clears the real owner's claim.
     */
    public void release(NodeLocation owner, BlockPos pos) {
        BlockKey key = BlockKey.of(owner.dimension(), pos);
        // Identity comparison, not equals: an equal but distinct NodeLocation does not count as
        // the holder.
        if (cells.get(key) != owner) {
            return;
        }
        dropCell(key);
        Set<BlockKey> owned = cellsByOwner.get(owner);
        if (owned != null) {
            owned.remove(key);
            if (owned.isEmpty()) {
                cellsByOwner.remove(owner);
            }
        }
    }

    private void dropCell(BlockKey key) {
        cells.remove(key);
        Set<BlockKey> chunkCells = cellsByChunk.get(key.chunk());
        if (chunkCells != null) {
            chunkCells.remove(key);
            if (chunkCells.isEmpty()) {
                cellsByChunk.remove(key.chunk());
            }
        }
    }

    /**
     * The live node that claims {@code cell}, or {@code null}. Self-heals: an entry whose owner was
     * already removed is dropped and reported as free.
     */
    public NodeLocation ownerOf(BlockKey cell) {
        NodeLocation owner = cells.get(cell);
        if (owner == null) {
            return null;
        }
        // Identity check against the live map catches both a removed owner and one replaced by an
        // equal but newer instance at the same key.
        if (nodes.get(owner.key()) != owner) {
            // Only the cell maps are cleaned here; the stale owner's cellsByOwner entry is left in
            // place.
            dropCell(cell);
            return null;
        }
        return owner;
    }

    private void releaseAll(NodeLocation owner) {
        Set<BlockKey> owned = cellsByOwner.remove(owner);
        if (owned == null) {
            return;
        }
        for (BlockKey key : owned) {
            // A cell that a later claim handed to another node stays with that node.
            if (cells.get(key) == owner) {
                dropCell(key);
            }
        }
    }

    /** Retires everything in a chunk. */
    public List<NodeLocation> retireChunk(ChunkKey chunk) {
        // Unlike drainChunk, the node list is removed first and kept intact so persistable can
        // still return it this tick.
        List<NodeLocation> chunkNodes = nodesByChunk.remove(chunk);

        // Cells stored in the retiring chunk go too, whoever owns them.
        Set<BlockKey> chunkCells = cellsByChunk.remove(chunk);
        if (chunkCells != null) {
            for (BlockKey key : chunkCells) {
                NodeLocation owner = cells.remove(key);
                if (owner == null) {
                    continue;
                }
                // Cells whose owner lives in another chunk are detached from that owner's set too,
                // so a later releaseAll does not touch them.
                Set<BlockKey> ownerSet = cellsByOwner.get(owner);
                if (ownerSet != null) {
                    ownerSet.remove(key);
                    if (ownerSet.isEmpty()) {
                        cellsByOwner.remove(owner);
                    }
                }
            }
        }
        if (chunkNodes == null) {
            return List.of();
        }
        for (NodeLocation node : chunkNodes) {
            nodes.remove(node.key());
            releaseAll(node);
        }
        // Overwrites any earlier retirement of the same chunk within this tick.
        retired.put(chunk, chunkNodes);
        return chunkNodes;
    }

    /**
     * The nodes a chunk's on-disk blob must reflect: live ones, or else anything retired from it
     * this tick.
     */
    public List<NodeLocation> persistable(ChunkKey chunk) {
        // Live nodes win over retired ones, so a chunk retired and re-populated in one tick
        // persists the new set.
        List<NodeLocation> live = nodesByChunk.get(chunk);
        if (live != null) {
            // Returns the internal list, not a copy; callers that mutate it change the index.
            return live;
        }
        List<NodeLocation> gone = retired.get(chunk);
        return gone != null ? gone : List.of();
    }

    /** Forgets the nodes retired this tick. */
    public void endTick() {
        if (!retired.isEmpty()) {
            retired.clear();
        }
    }

    /** Removes all nodes in a chunk, returning them. */
    public List<NodeLocation> drainChunk(ChunkKey chunk) {
        // Copies before iterating because remove edits this same list and may drop it from the
        // map.
        List<NodeLocation> chunkNodes = nodesByChunk.get(chunk);
        if (chunkNodes == null) {
            return List.of();
        }
        List<NodeLocation> snapshot = new ArrayList<>(chunkNodes);
        for (NodeLocation node : snapshot) {
            remove(node);
        }
        return snapshot;
    }

    /**
     * Also forgets this tick's retirements, so persistable returns nothing for any chunk
     * afterwards.
     */
    public void clear() {
        nodes.clear();
        cells.clear();
        nodesByChunk.clear();
        cellsByChunk.clear();
        cellsByOwner.clear();
        retired.clear();
    }
}
