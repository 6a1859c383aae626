// Stand-in of the host's Inventory (not the game's code): 36 stacks of up to 64.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>();

    /** Adds as much as fits, taking it from the stack; true when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        for (ItemStack slot : items) {
            if (stack.isEmpty()) break;
            if (slot.getItem() == stack.getItem() && slot.getCount() < slot.getItem().maxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getItem().maxStackSize() - slot.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        while (!stack.isEmpty() && items.size() < SIZE) {
            int moved = Math.min(stack.getCount(), stack.getItem().maxStackSize());
            items.add(new ItemStack(stack.getItem(), moved));
            stack.setCount(stack.getCount() - moved);
        }
        return stack.isEmpty();
    }

    public List<ItemStack> items() { return items; }
}
