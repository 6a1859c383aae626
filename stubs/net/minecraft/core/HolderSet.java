// Stand-in of the host's HolderSet (not the game's code): an iterable list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> holders;

    public HolderSet(List<Holder<T>> holders) { this.holders = List.copyOf(holders); }

    @Override public Iterator<Holder<T>> iterator() { return holders.iterator(); }
}
