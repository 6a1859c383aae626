// Stand-in of the host's BlockPosArgument (not the game's code): "x y z", "~" relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class BlockPosArgument implements ArgumentType<Coordinates> {
    private BlockPosArgument() { }

    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** Reads the argument as a BlockPos. */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw incomplete();
                reader.setCursor(reader.getCursor() + 1);
            }
            String word = reader.readWord();
            // Only ~ is recognised; the game also accepts ^ local coordinates, which fail the
            // integer parse here and raise the incomplete error.
            relative[axis] = word.startsWith("~");
            String number = relative[axis] ? word.substring(1) : word;
            try {
                values[axis] = number.isEmpty() ? 0 : relative[axis] ? Double.parseDouble(number) : Integer.parseInt(number);
            } catch (NumberFormatException e) {
                throw incomplete();
            }
        }
        return new Coordinates(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }

    private static CommandSyntaxException incomplete() {
        return new SimpleCommandExceptionType(Component.m_237113_("Posición incompleta o no válida (se esperan 3 coordenadas)")).create();
    }
}
