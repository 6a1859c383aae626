// Stand-in of the host's Block (not the game's code): an id, a hardness and one default state.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final float hardness;
    private final int numericId;
    private final BlockState defaultState;

    Block(String path, float hardness, int numericId) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        this.hardness = hardness;
        this.numericId = numericId;
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation id() { return id; }

    /** Seconds-scale hardness; -1 means unbreakable. */
    public float hardness() { return hardness; }

    public BlockState m_49966_() { return defaultState; }

    /**
     * Gives a literal title-cased name built from the path, so coal_ore reads as Coal Ore, where
     * the game returns a translatable component.
     */
    public MutableComponent m_49954_() {
        return Component.m_237113_(Arrays.stream(id.getPath().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")));
    }

    /** Numeric id of a state. */
    public static int m_49956_(BlockState state) { return state.m_60734_().numericId; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
