// Stand-in of the host's LivingEntity (not the game's code).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /** Swinging (attacking) now. */
    public boolean f_20911_;

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /**
     * One fixed size for every living entity; the host uses each type's size.
     */
    @Override protected float width() { return 0.6f; }

    @Override protected float height() { return 1.8f; }
}
