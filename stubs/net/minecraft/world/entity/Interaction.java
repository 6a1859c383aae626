// Stand-in of the host's Interaction entity (not the game's code): an invisible box of the loaded width and height.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    public Interaction(EntityType<?> type, Level level) { super(type, level); }

    @Override protected float width() { return data.m_128457_("width"); }

    @Override protected float height() { return data.m_128457_("height"); }
}
