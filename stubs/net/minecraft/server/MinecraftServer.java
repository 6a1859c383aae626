// Stand-in of the host's MinecraftServer (not the game's code): a plain server on a world folder that runs the
// host's lifecycle events, its levels and ticks, and an operator player. No network, no mobs, no rendering.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.DataPacks;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD = dimension("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = dimension("minecraft:the_nether");

    private final Path worldDir;
    private final List<Path> dataRoots;
    private final Consumer<String> console;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private long seed;
    private long gameTime;
    private boolean flat;
    private ServerPlayer player;

    /** The world lives in gameDir/world; a flat world is chosen only when the world is created. */
    public MinecraftServer(Path gameDir, boolean flatIfNew, List<Path> dataRoots, Consumer<String> console) {
        this.worldDir = gameDir.resolve("world");
        this.flat = flatIfNew;
        this.seed = new java.util.Random().nextLong();
        this.dataRoots = dataRoots;
        this.console = console;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(id));
    }

    public void start() throws IOException {
        CompoundTag stored = NbtIo.read(worldDir.resolve("level.dat"));
        if (stored != null) {
            seed = stored.m_128454_("Seed");
            gameTime = stored.m_128454_("Time");
            flat = stored.m_128471_("Flat");
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        Map<String, Biome> biomes = DataPacks.biomes(dataRoots, Map.of("minecraft:plains", "minecraft:is_overworld",
                "minecraft:nether_wastes", "minecraft:is_nether"));
        levels.put(OVERWORLD, new ServerLevel(this, OVERWORLD, -64, 384, 63, flat
                ? new ChunkGenerator(List.of("bedrock", 1, "dirt", 2, "grass_block", 1), false)
                : new ChunkGenerator(List.of("bedrock", 1, "deepslate", 63, "stone", 60, "dirt", 2, "grass_block", 1), true),
                Holder.m_205709_(biomes.get("minecraft:plains")), worldDir.resolve("dimensions/minecraft/overworld")));
        levels.put(NETHER, new ServerLevel(this, NETHER, 0, 256, 32,
                // A flat world is flat in the overworld only; the nether keeps its generator, as in the host.
                new ChunkGenerator(List.of("bedrock", 1, "netherrack", 126, "bedrock", 1), true),
                Holder.m_205709_(biomes.get("minecraft:nether_wastes")), worldDir.resolve("dimensions/minecraft/the_nether")));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        ServerLevel overworld = m_129783_();
        player = new ServerPlayer(this, overworld);
        // Always this fixed point, whatever the terrain below; the host places a joining player at
        // the world spawn.
        player.m_6034_(0.5, 63, 0.5);
        players.add(player);
        overworld.m_7726_().update();
        log("Jugador conectado en " + player.m_20183_() + " (" + OVERWORLD.m_135782_() + ")");
    }

    /** One server tick: queued tasks, then the tick event around the levels' chunk updates. */
    public void tick() {
        // Tasks given to execute wait for this loop at the next tick, even from the server thread;
        // the host's execute runs a task at once when called on its own thread.
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        gameTime++;
        for (ServerLevel level : levels.values()) level.m_7726_().update();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stop() throws IOException {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        player.disconnect();
        for (ServerLevel level : levels.values()) {
            level.m_7726_().unloadAll();
            level.m_8895_().save();
        }
        CompoundTag data = new CompoundTag();
        data.m_128356_("Seed", seed);
        data.m_128356_("Time", gameTime);
        data.m_128379_("Flat", flat);
        // A flat compound with only these three keys, unlike the host's level.dat, whose values
        // sit under a Data compound.
        NbtIo.write(data, worldDir.resolve("level.dat"));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Runs a command line (without the slash) as the player; errors go to the console. */
    public void runCommand(String line) {
        try {
            commands.execute(line, new CommandSourceStack(this, player, 4));
        } catch (CommandSyntaxException e) {
            log(e.getMessage());
        }
    }

    public List<String> suggest(String line) { return commands.suggest(line, new CommandSourceStack(this, player, 4)); }

    public void log(String line) { console.accept(line); }

    public ServerPlayer player() { return player; }

    public long seed() { return seed; }

    public long gameTime() { return gameTime; }

    /**
     * Only the overworld and the nether exist in this stub; the host also loads the end, so asking
     * for it gives null here.
     */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel m_129783_() { return levels.get(OVERWORLD); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return players; }

    /** Runs the task on the server thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }
}
