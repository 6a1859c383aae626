// Stand-in of the host's Item (not the game's code): an id and a name.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    Item(String path) { this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path); }

    public ResourceLocation id() { return id; }

    public Component m_41466_() {
        return Component.m_237113_(Arrays.stream(id.getPath().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")));
    }

    /**
     * Always 64 here; in the game, tools stack to 1 and some items to 16.
     */
    public int maxStackSize() { return 64; }

    @Override public String toString() { return id.toString(); }
}
