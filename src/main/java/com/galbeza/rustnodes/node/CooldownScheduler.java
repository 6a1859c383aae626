/*
 * Min-heap of (key, expiry) entries. drainDue removes and handles every entry that is due,
 * earliest expiry first.
 */
package com.galbeza.rustnodes.node;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.function.Consumer;

/** Scheduler of cooldowns as a binary heap ordered by expiration. */
final class CooldownScheduler {

    record Entry(BlockKey key, long until) {
    }

    private final PriorityQueue<Entry> queue = new PriorityQueue<>(Comparator.comparingLong(Entry::until));

    /**
     * Entries are not deduplicated, so scheduling the same key twice leaves two entries and the
     * handler runs for both.
     */
    void schedule(BlockKey key, long until) {
        queue.offer(new Entry(key, until));
    }

    void drainDue(long now, Consumer<Entry> handler) {
        // The head has the smallest expiry, so the loop stops at the first entry not yet due; an
        // expiry equal to now counts as due.
        while (!queue.isEmpty() && queue.peek().until() <= now) {
            handler.accept(queue.poll());
        }
    }

    void clear() {
        queue.clear();
    }
}
