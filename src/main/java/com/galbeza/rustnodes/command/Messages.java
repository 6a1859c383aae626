/*
 * Builds the mod's chat components. Each status message is the gold "[Rust Nodes] " prefix
 * followed by the text in the colour for its level: green for ok, white for info, yellow for warn
 * and red for error. Help lines carry no prefix: they are an indented aqua command followed by a
 * gray description.
 */
package com.galbeza.rustnodes.command;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Centralised chat message styling. */
public final class Messages {

    private static final MutableComponent PREFIX =
            Component.m_237113_("[Rust Nodes] ").m_130940_(ChatFormatting.GOLD);

    private Messages() {}

    /**
     * All four level methods call m_6881_ on the shared PREFIX and append to that result, so none
     * of them appends to PREFIX itself.
     */
    public static Component ok(String text) {
        return PREFIX.m_6881_().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
    }

    public static Component info(String text) {
        return PREFIX.m_6881_().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE));
    }

    public static Component warn(String text) {
        return PREFIX.m_6881_().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
    }

    public static Component error(String text) {
        return PREFIX.m_6881_().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }

    /**
     * Example: help("reload", "recarga") yields "  reload" in aqua followed by " — recarga" in
     * gray.
     */
    public static Component help(String command, String description) {
        return Component.m_237113_("  " + command).m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(" — " + description).m_130940_(ChatFormatting.GRAY));
    }
}
