// Stand-in of the host's DimensionArgument (not the game's code): a dimension id, read as a level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class DimensionArgument implements ArgumentType<ResourceLocation> {
    private DimensionArgument() { }

    public static DimensionArgument m_88805_() { return new DimensionArgument(); }

    public static ServerLevel m_88808_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ResourceLocation id = context.getArgument(name, ResourceLocation.class);
        ServerLevel level = context.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) throw new SimpleCommandExceptionType(Component.m_237113_("Dimensión desconocida: " + id)).create();
        return level;
    }

    @Override public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        // Everything up to a space is taken, where the game's reader stops at the first character
        // that is not allowed in an id.
        String word = reader.readWord();
        ResourceLocation id = ResourceLocation.m_135820_(word);
        if (id == null) throw new SimpleCommandExceptionType(Component.m_237113_("Identificador no válido: " + word)).create();
        return id;
    }
}
