// Stand-in launcher (not the host's code): plays the host's part for the mod. It finds the mod by the id in
// META-INF/mods.toml, constructs its @Mod class, runs the mod bus's registrations, starts the stand-in server
// on the game folder given, and takes the operator's lines from standard input.
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class Launcher {
    private static boolean modLoaded;
    private final MinecraftServer server;
    private final PrintStream out;

    private Launcher(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    /** Arguments: the game folder, and --flat to create a new world flat. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Uso: Launcher <carpeta del juego> [--flat]");
            System.exit(2);
        }
        Launcher launcher = start(Path.of(args[0]), List.of(args).contains("--flat"),
                new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            launcher.run(line);
        }
        launcher.stop();
    }

    /** Loads the mod (once per JVM: one game folder per JVM) and starts the server on the game folder. */
    public static Launcher start(Path gameDir, boolean flat, PrintStream out) throws Exception {
        Path root = modRoot();
        if (!modLoaded) {
            FMLPaths.setGameDir(gameDir);
            constructMod(root, modId(root));
            // A single RegisterEvent stands for all registries, where Forge posts one per
            // registry.
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
            modLoaded = true;
        }
        ServerBossEvent.titleListener = title -> out.println("[barra] " + title);
        MinecraftServer server = new MinecraftServer(gameDir, flat, List.of(root), out::println);
        server.start();
        return new Launcher(server, out);
    }

    /** The folder (or jar) that holds META-INF/mods.toml: the mod's own classes sit beside it. */
    private static Path modRoot() throws IOException, URISyntaxException {
        java.net.URL url = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (url == null) throw new IllegalStateException("No se encontró META-INF/mods.toml");
        if ("jar".equals(url.getProtocol())) {
            return FileSystems.newFileSystem(url.toURI(), java.util.Map.of()).getPath("/");
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    private static String modId(Path root) throws IOException {
        // The first double-quoted modId line anywhere in the file is taken by pattern; Forge reads
        // mods.toml as TOML, so it also accepts single-quoted strings there.
        Matcher matcher = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/mods.toml")));
        if (!matcher.find()) throw new IllegalStateException("mods.toml sin modId");
        return matcher.group(1);
    }

    private static void constructMod(Path root, String modId) throws Exception {
        List<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("$")
                            && !name.startsWith("net/minecraft") && !name.startsWith("com/mojang") && !name.startsWith("launcher/"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.')).sorted().toList();
        }
        for (String name : classes) {
            Class<?> type = Class.forName(name, false, Launcher.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
                return;
            }
        }
        throw new IllegalStateException("Ninguna clase @Mod(\"" + modId + "\")");
    }

    /** Stops the server: the world folder is saved. */
    public void stop() throws IOException {
        server.stop();
        out.println("Servidor detenido.");
    }

    /** One console line; a failing line is reported, not thrown. */
    public void run(String line) {
        // Trailing spaces are kept: "suggest /rustnode test " asks for the next word, not for "test".
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        try {
            execute(line);
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
    }

    private void execute(String line) {
        if (line.startsWith("/")) {
            server.runCommand(line.substring(1).stripTrailing());
            return;
        }
        String[] word = line.split("\\s+");
        ServerPlayer player = server.player();
        switch (word[0]) {
            case "tick" -> {
                for (int i = word.length > 1 ? Integer.parseInt(word[1]) : 1; i > 0; i--) {
                    server.tick();
                    player.f_20911_ = false;
                }
            }
            case "suggest" -> out.println(String.join(" ", server.suggest(line.substring("suggest".length()).stripLeading().replaceFirst("^/", ""))));
            case "tp" -> {
                ServerLevel level = word.length > 4 ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                        ResourceLocation.m_135820_(word[4]))) : player.m_284548_();
                if (level == null) throw new IllegalArgumentException("dimensión desconocida " + word[4]);
                player.setLevel(level);
                player.m_6034_(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3]));
                for (ServerLevel each : server.m_129785_()) each.m_7726_().update();
                out.println("Jugador en " + player.m_20183_() + " (" + level.m_46472_().m_135782_() + ")");
            }
            case "look" -> player.setLook(new Vec3(Double.parseDouble(word[1]), 0, Double.parseDouble(word[2])));
            case "block" -> out.println(player.m_284548_().m_8055_(pos(word, 1)));
            case "break" -> {
                BlockPos pos = pos(word, 1);
                ServerLevel level = player.m_284548_();
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                out.println(pos + ": " + level.m_8055_(pos));
            }
            case "explode" -> {
                BlockPos center = pos(word, 1);
                int radius = Integer.parseInt(word[4]);
                ServerLevel level = player.m_284548_();
                List<BlockPos> affected = new java.util.ArrayList<>();
                // Every block within the sphere that is not air is taken, whatever its resistance;
                // the game casts rays from the centre, and blast resistance stops them.
                for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (x * x + y * y + z * z <= radius * radius && !level.m_8055_(pos).m_60795_()) affected.add(pos);
                }
                MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
                affected.forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3));
                out.println("Explosión: " + affected.size() + " bloques destruidos");
            }
            case "inventory" -> {
                for (ItemStack stack : player.m_150109_().items()) out.println(stack);
                out.println(player.m_150109_().items().size() + " huecos ocupados");
            }
            case "entities" -> {
                Vec3 center = Vec3.m_82512_(pos(word, 1));
                for (Entity entity : player.m_284548_().m_6249_(player, new AABB(center.f_82479_, center.f_82480_, center.f_82481_,
                        center.f_82479_, center.f_82480_, center.f_82481_).m_82400_(Double.parseDouble(word[4])), entity -> true)) {
                    Vec3 at = entity.m_20182_();
                    out.printf(java.util.Locale.ROOT, "%s %.2f %.2f %.2f %s %s%n", entity.getType().id(), at.f_82479_, at.f_82480_,
                            at.f_82481_, new java.util.TreeSet<>(entity.m_19880_()), entity.data());
                }
            }
            case "attack" -> {
                Vec3 center = Vec3.m_82512_(pos(word, 1));
                List<Interaction> near = player.m_284548_().m_6443_(Interaction.class, new AABB(pos(word, 1)).m_82400_(2), entity -> true);
                Interaction target = near.stream().min(java.util.Comparator.comparingDouble(entity -> entity.m_20238_(center))).orElse(null);
                player.f_20911_ = true; // the arm swings even when there is nothing to hit (e.g. digging a real block)
                if (target == null) {
                    out.println("No hay ninguna entidad de interacción ahí.");
                    return;
                }
                MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
            }
            default -> out.println("Orden desconocida: " + word[0]);
        }
    }

    private static BlockPos pos(String[] word, int from) {
        return new BlockPos(Integer.parseInt(word[from]), Integer.parseInt(word[from + 1]), Integer.parseInt(word[from + 2]));
    }
}
