// Stand-in of the host's dropped-item entity (not the game's code): it lies where it was dropped.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(EntityType<?> type, Level level) { super(type, level); }

    public void setItem(ItemStack stack) {
        data.m_128359_("Item", stack.getItem().toString());
        data.m_128405_("Count", stack.getCount());
    }
}
