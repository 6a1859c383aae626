// Stand-in of the host's SavedData (not the game's code).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** Saves into the tag. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** Set dirty. */
    public void m_77762_() { dirty = true; }

    public boolean isDirty() { return dirty; }

    public void setDirty(boolean dirty) { this.dirty = dirty; }
}
