// Stand-in of Brigadier's StringArgumentType (not its code): one word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() { }

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        // Takes any characters up to a space, where Brigadier's word() reads only letters, digits
        // and _ - . +.
        String word = reader.readWord();
        if (word.isEmpty()) throw new SimpleCommandExceptionType(Component.m_237113_("Se esperaba una palabra")).create();
        return word;
    }
}
