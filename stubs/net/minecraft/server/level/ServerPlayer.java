// Stand-in of the host's ServerPlayer (not the game's code): the console operator's player; what it is
// sent goes to the server's console.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public static final EntityType<ServerPlayer> TYPE = new EntityType<>("minecraft:player", (type, level) -> null);
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(TYPE, level);
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public boolean m_9232_() { return disconnected; }

    public void disconnect() { disconnected = true; }

    /** Sends a chat message to the player. */
    public void m_213846_(Component message) { server.log(message.getString()); }
}
