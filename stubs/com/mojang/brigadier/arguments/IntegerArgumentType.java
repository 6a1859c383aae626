// Stand-in of Brigadier's IntegerArgumentType (not its code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

/**
 * Reads the whole word up to a space, unlike Brigadier, whose readInt stops at the first character
 * that cannot belong to a number.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readWord();
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new SimpleCommandExceptionType(Component.m_237113_("Se esperaba un número entero: '" + word + "'")).create();
        }
        if (value < min || value > max) {
            throw new SimpleCommandExceptionType(Component.m_237113_("El número debe estar entre " + min + " y " + max + ", es " + value)).create();
        }
        return value;
    }
}
