// Stand-in of the host's Player (not the game's code): an inventory and a look direction.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private Vec3 look = new Vec3(0, 0, 1);

    protected Player(EntityType<?> type, Level level) { super(type, level); }

    public Inventory m_150109_() { return inventory; }

    /** Drops the stack at the player. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) return null;
        // No throw motion or pickup delay is set, unlike the game's drop.
        ItemEntity item = EntityType.ITEM.m_20615_(m_9236_());
        item.setItem(stack);
        item.m_6034_(m_20182_().f_82479_, m_20182_().f_82480_ + 1.3, m_20182_().f_82481_);
        m_9236_().m_7967_(item);
        return item;
    }

    @Override public Vec3 m_20154_() { return look; }

    public void setLook(Vec3 look) { this.look = look; }
}
