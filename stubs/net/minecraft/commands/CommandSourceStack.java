// Stand-in of the host's CommandSourceStack (not the game's code): who runs a command, where, and where
// its messages go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public MinecraftServer m_81377_() { return server; }

    public ServerLevel m_81372_() { return entity != null ? (ServerLevel) entity.m_9236_() : server.m_129783_(); }

    /**
     * Without an entity this gives 0,0,0, whereas the game's server source stands at the overworld
     * spawn.
     */
    public Vec3 m_81371_() { return entity != null ? entity.m_20182_() : new Vec3(0, 0, 0); }

    public Entity m_81373_() { return entity; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new SimpleCommandExceptionType(Component.m_237113_("Se necesita un jugador para ejecutar este comando")).create();
    }

    /** Sends a success message to the source. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { sendSystemMessage(message.get()); }

    private void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else server.log(message.getString());
    }
}
