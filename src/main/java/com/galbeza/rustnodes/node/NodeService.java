package com.galbeza.rustnodes.node;

import com.galbeza.rustnodes.RustNodes;
import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.persistence.ChunkNodeNbt;
import com.galbeza.rustnodes.persistence.NodeSavedData;
import com.galbeza.rustnodes.visual.VisualNodeManager;
import com.galbeza.rustnodes.worldgen.NativeCoverage;
import com.galbeza.rustnodes.worldgen.RetroactivePlacement;
import com.galbeza.rustnodes.worldgen.WorldgenNodeRecorder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Orquesta los nodos: instalacion al cargar chunks, ciclo de cooldowns, progreso de extraccion,
 * indexacion de los nodos que crea el worldgen y siembra de prueba.
 *
 * <p>Con {@code performance.advanced_visuals} el nodo se dibuja con {@link VisualNodeManager} en
 * lugar de con bloques fisicos; sin ella se coloca el bloque de recurso completo.
 */
public final class NodeService {

    private static final int TICKS_PER_SECOND = 20;
    /** Vida de un nodo de prueba antes de borrarse solo (un minuto). */
    private static final int TEST_NODE_LIFETIME_TICKS = 60 * TICKS_PER_SECOND;

    /** Salt fijo para el respaldo RetroactivePlacement. */
    private static final long FALLBACK_SALT = 7377296877372400491L;
    /** Tope de chunks pendientes del respaldo worldgen; con el tope alcanzado los chunks nuevos
     *  simplemente se saltan. */
    private static final int MAX_FALLBACK_QUEUE = 8192;
    /** Intentos de esperar a que un chunk del respaldo este cargado antes de darlo por perdido. */
    private static final int MAX_FALLBACK_RETRIES = 40;

    /** Vencimiento de un nodo de prueba, ordenable por tick. */
    private record TestExpiry(BlockKey key, long untilTick) {}

    /** Picaje en curso sobre un nodo materializado desde su aspecto fantasma. */
    private static final class Anchor {
        final UUID player;
        int idle;

        Anchor(UUID player) {
            this.player = player;
        }
    }

    private final MinecraftServer server;
    private final NodeIndex index;
    private final CooldownScheduler cooldowns = new CooldownScheduler();
    private final MiningTracker mining = new MiningTracker();

    /** Nodos materializados mientras un jugador los pica: nodo -> ancla. Vive solo en memoria. */
    private final Map<BlockKey, Anchor> anchors = new HashMap<>();

    /** Chunks cuyo contenido falta instalar (orden FIFO, sin duplicados). */
    private final ArrayDeque<ChunkKey> installQueue = new ArrayDeque<>();
    private final Set<ChunkKey> installSet = new HashSet<>();

    /** Chunks recien generados pendientes del respaldo retroactivo. Cada clave lleva los intentos
     *  gastados esperando a que el chunk este cargado. */
    private final ArrayDeque<ChunkKey> fallbackQueue = new ArrayDeque<>();
    private final Map<ChunkKey, Integer> fallbackPending = new HashMap<>();
    /** Dimensiones ya avisadas de que no ejecutan el worldgen nativo de nodos (un unico aviso). */
    private final Set<ResourceKey<Level>> fallbackAnnounced = new HashSet<>();

    /** Nodos sembrados a mano: nodo -> tick en que se borran solos. Solo memoria. */
    private final Map<BlockKey, Long> testNodes = new HashMap<>();
    private final PriorityQueue<TestExpiry> testExpiry = new PriorityQueue<>(
            Comparator.comparingLong(TestExpiry::untilTick));

    private NodeSavedData data;
    private long tick;
    private boolean ghostMode;

    public NodeService(MinecraftServer server, NodeIndex index) {
        this.server = server;
        this.index = index;
    }

    public void start() {
        this.data = NodeSavedData.get(server);
        this.ghostMode = RustNodesConfig.get().performance.advanced_visuals;
        long now = now();
        // Re-programar los cooldowns persistentes pendientes tras un reinicio del servidor.
        for (Map.Entry<String, Long> entry : new ArrayList<>(data.cooldowns().entrySet())) {
            BlockKey key = BlockKey.parse(entry.getKey());
            // Cooldowns that are unparsable or already expired are dropped, not scheduled;
            // ensureNode will show those nodes as active.
            if (key == null || entry.getValue() <= now) {
                data.removeCooldown(entry.getKey()); // clave corrupta o ya vencida
            } else {
                cooldowns.schedule(key, entry.getValue());
            }
        }
        // Instalar todo lo ya conocido.
        for (ChunkKey chunk : index.chunksWithNodes()) {
            queueInstall(chunk);
        }
        RustNodes.LOGGER.info("[Rust Nodes] Iniciado: {} recursos, {} cooldowns pendientes.",
                RustNodesConfig.catalog().size(), data.cooldowns().size());
    }

    public void reload() {
        if (data == null) {
            return;
        }
        NodeCatalog catalog = RustNodesConfig.catalog();
        boolean ghost = RustNodesConfig.get().performance.advanced_visuals;
        // Changing mode needs the old representation removed first; the install pass below then
        // builds the new one.
        if (ghost != ghostMode) {
            ghostMode = ghost;
            switchRepresentation(catalog);
        } else if (ghost) {
            // Cambio de diseno sin cambiar de modo.
            refreshGhostDesigns(catalog);
        }
        // Patrones o recursos pudieron cambiar: revisar los nodos de los chunks cargados.
        for (ChunkKey chunk : index.chunksWithNodes()) {
            queueInstall(chunk);
        }
    }

    /** Al cambiar de modo: limpia la representacion anterior de los nodos cargados, sin tocar los
     *  cooldowns activos. */
    private void switchRepresentation(NodeCatalog catalog) {
        // Sessions and anchors belong to the old representation, so they are dropped before the
        // cells are cleared; cooldowns are left alone.
        mining.clear();
        releaseAllAnchors(false);
        for (NodeLocation location : index.allNodes()) {
            ServerLevel level = server.m_129880_(location.dimension());
            if (level == null || !isLoaded(level, location.pos())) {
                continue;
            }
            VisualNodeManager.remove(level, location);
            NodeDefinition definition = catalog.get(location.resource());
            if (definition != null) {
                clearPhysicalPattern(level, location, definition);
            }
        }
    }

    /** Retira las imagenes fantasma de los nodos cargados para que se rehagan con el diseno nuevo. */
    private void refreshGhostDesigns(NodeCatalog catalog) {
        mining.clear();
        releaseAllAnchors(false);
        for (NodeLocation location : index.allNodes()) {
            ServerLevel level = server.m_129880_(location.dimension());
            if (level != null && isLoaded(level, location.pos())) {
                VisualNodeManager.remove(level, location);
            }
        }
    }

    /** Antes de apagar el servidor: suelta las anclas y retira del mundo los nodos de prueba. */
    public void prepareShutdown() {
        NodeCatalog catalog = RustNodesConfig.catalog();
        releaseAllAnchors(false);
        for (BlockKey key : new ArrayList<>(testNodes.keySet())) {
            NodeLocation location = index.node(key);
            ServerLevel level = location == null ? null : server.m_129880_(location.dimension());
            if (location != null && level != null) {
                wipeRepresentation(level, location, catalog.get(location.resource()));
            }
            forgetSaved(key);
        }
        testNodes.clear();
        testExpiry.clear();
    }

    // === Ciclo de vida de chunks ===

    /** Una llamada por cada chunk que entra al mundo (carga de disco y generación nueva). */
    public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        ResourceKey<Level> dimension = level.m_46472_();
        ChunkPos pos = chunk.m_7697_();
        ChunkKey key = new ChunkKey(dimension, pos.f_45578_, pos.f_45579_);
        NodeCatalog catalog = RustNodesConfig.catalog();

        // Registrar lo capturado por el worldgen y las posiciones recordadas cuyo bloque sigue
        // casando con el recurso (o no es aire si el recurso ya no existe).
        for (WorldgenNodeRecorder.Entry entry : WorldgenNodeRecorder.drain(dimension, pos.f_45578_, pos.f_45579_)) {
            index.register(new NodeLocation(dimension, entry.pos(), entry.resource(), true, entry.arms()));
        }
        for (WorldgenNodeRecorder.Entry entry : WorldgenNodeRecorder.drainUnresolved(pos.f_45578_, pos.f_45579_,
                candidate -> {
                    NodeDefinition def = catalog.get(candidate.resource());
                    return def == null
                            ? !chunk.m_8055_(candidate.pos()).m_60795_()
                            : chunk.m_8055_(candidate.pos()).m_60713_(def.block());
                })) {
            index.register(new NodeLocation(dimension, entry.pos(), entry.resource(), true, entry.arms()));
        }

        if (!index.nodesIn(key).isEmpty()) {
            queueInstall(key);
        }
    }

    public void onChunkUnload(ServerLevel level, ChunkAccess chunk) {
        ResourceKey<Level> dimension = level.m_46472_();
        ChunkPos pos = chunk.m_7697_();
        ChunkKey key = new ChunkKey(dimension, pos.f_45578_, pos.f_45579_);
        // Si salia sin instalar, que no se quede en cola.
        if (installSet.remove(key)) {
            installQueue.remove(key);
        }
        WorldgenNodeRecorder.clear(dimension, pos.f_45578_, pos.f_45579_);
        NodeCatalog catalog = RustNodesConfig.catalog();
        // Descargar un chunk suelta las anclas de sus nodos.
        if (!anchors.isEmpty()) {
            // The keys are copied because releaseAnchor removes entries from the map.
            for (BlockKey anchorKey : new ArrayList<>(anchors.keySet())) {
                if (anchorKey.chunk().equals(key)) {
                    NodeLocation anchored = index.node(anchorKey);
                    if (anchored != null) {
                        releaseAnchor(anchored, false);
                    } else {
                        anchors.remove(anchorKey);
                    }
                }
            }
        }
        // The chunk is retired only after this loop: the wipe clears only cells the node still owns.
        for (NodeLocation location : index.nodesIn(key)) {
            mining.removeNode(location.key());
            // Ordinary nodes leave only the index; their blocks stay in the chunk. Only test nodes
            // also have their image wiped.
            if (testNodes.remove(location.key()) == null) {
                continue;
            }
            // Un nodo de prueba no sobrevive a la descarga: retirar su imagen del chunk.
            wipeRepresentation(level, location, catalog.get(location.resource()));
            forgetSaved(location.key());
        }
        index.retireChunk(key);
    }

    /** Vuelca en el NBT del chunk los nodos del worldgen del indice y los capturados aun sin
     *  absorber. */
    public void writeChunk(ResourceKey<Level> dimension, ChunkAccess chunk, CompoundTag chunkTag) {
        ChunkPos pos = chunk.m_7697_();
        // Keyed by packed position so the index wins and recorder entries only fill positions it
        // lacks, without duplicate positions in the NBT.
        Map<Long, WorldgenNodeRecorder.Entry> out = new LinkedHashMap<>();
        for (NodeLocation location : index.persistable(new ChunkKey(dimension, pos.f_45578_, pos.f_45579_))) {
            // Seeded nodes are never written to chunk NBT; they live only in memory.
            if (location.worldgenManaged()) {
                out.put(location.pos().m_121878_(),
                        new WorldgenNodeRecorder.Entry(location.pos(), location.resource(), location.arms()));
            }
        }
        for (WorldgenNodeRecorder.Entry entry : WorldgenNodeRecorder.peek(dimension, pos.f_45578_, pos.f_45579_)) {
            out.putIfAbsent(entry.pos().m_121878_(), entry);
        }
        ChunkNodeNbt.write(chunkTag, out.values());
    }

    /** El worldgen nativo coloca los nodos de este chunk? Respeta generation.enabled y las
     *  dimensiones desactivadas. */
    private static boolean nativeActs(ServerLevel level, ChunkAccess chunk) {
        Settings.Generation generation = RustNodesConfig.get().generation;
        return generation.enabled
                && !generation.isDimensionDisabled(level.m_46472_().m_135782_().toString())
                && NativeCoverage.covers(level, chunk);
    }

    /** El chunk necesita el respaldo retroactivo? Solo con chunk_loading_enabled, fuera del modo
     *  seguro, en una dimension con recursos generables y sin worldgen nativo que actue. */
    public boolean needsFallback(ServerLevel level, ChunkAccess chunk) {
        RustNodesConfig.Snapshot snapshot = RustNodesConfig.snapshot();
        Settings.Generation generation = snapshot.settings().generation;
        if (!generation.chunk_loading_enabled || snapshot.safeMode()) {
            return false;
        }
        String dimension = level.m_46472_().m_135782_().toString();
        if (generation.isDimensionDisabled(dimension) || !snapshot.catalog().hasGenerable(dimension)) {
            return false;
        }
        return !nativeActs(level, chunk);
    }

    /**
     * Encola el chunk para el respaldo del worldgen si corresponde. El trabajo real lo hace
     * {@link #processFallbacks}.
     */
    public void onNewChunk(ServerLevel level, ChunkAccess chunk) {
        if (!needsFallback(level, chunk)) {
            return;
        }
        ChunkKey key = new ChunkKey(level.m_46472_(), chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
        // A chunk already waiting is not queued again; the map doubles as a set for the deque.
        if (fallbackPending.containsKey(key)) {
            return;
        }
        // Above the cap new chunks are dropped for good, not delayed; they will not get fallback
        // nodes later.
        if (fallbackPending.size() >= MAX_FALLBACK_QUEUE) {
            return; // tope alcanzado: el chunk se salta
        }
        // add returns true only the first time per dimension, so the notice is logged once.
        if (fallbackAnnounced.add(level.m_46472_())) {
            RustNodes.LOGGER.info("[Rust Nodes] {}: el worldgen nativo no ejecuta la feature de nodos en este generador "
                            + "(p. ej. mundo plano sin features o generation.enabled=false). Los chunks nuevos se poblarán con generation.chunk_loading_enabled.",
                    level.m_46472_().m_135782_());
        }
        fallbackPending.put(key, 0);
        fallbackQueue.addLast(key);
    }

    /**
     * Procesa la cola del respaldo con la mitad de performance.chunk_installs_per_tick por tick.
     */
    private void processFallbacks() {
        // Con piso de 1 para que la cola siempre avance.
        int budget = Math.min(fallbackQueue.size(),
                Math.max(1, RustNodesConfig.get().performance.chunk_installs_per_tick / 2));
        while (budget-- > 0) {
            ChunkKey key = fallbackQueue.pollFirst();
            if (key == null) {
                return;
            }
            // A key may have been settled meanwhile by settleNewChunk; its stale queue entry is
            // skipped.
            if (!fallbackPending.containsKey(key)) {
                continue;
            }
            int retries = fallbackPending.get(key);
            ServerLevel level = server.m_129880_(key.dimension());
            // Looks for an already loaded chunk only; a chunk that is not loaded gives null and is
            // retried.
            LevelChunk chunk = level == null ? null : level.m_7726_().m_7131_(key.x(), key.z());
            if (chunk == null) {
                // Chunk aun no disponible: se reintenta un numero limitado de veces.
                if (level == null || retries + 1 >= MAX_FALLBACK_RETRIES) {
                    fallbackPending.remove(key);
                } else {
                    fallbackPending.put(key, retries + 1);
                    fallbackQueue.addLast(key);
                }
                continue;
            }
            fallbackPending.remove(key);
            try {
                // Reevaluar contra la configuracion actual.
                if (needsFallback(level, chunk)) {
                    runFallback(level, chunk);
                }
            } catch (RuntimeException e) {
                // Un fallo en un chunk no debe tirar el tick del servidor.
                RustNodes.LOGGER.error("[Rust Nodes] Error en el respaldo de generación del chunk {}", chunk.m_7697_(), e);
            }
        }
    }

    private int runFallback(ServerLevel level, ChunkAccess chunk) {
        Settings.Generation generation = RustNodesConfig.get().generation;
        PlacedFeature feature = RetroactivePlacement.create(level, generation.fallback_min_y,
                generation.fallback_max_y, generation.fallback_attempts_per_chunk);
        return feature == null ? 0 : place(level, chunk, feature);
    }

    /** Ejecuta la feature sobre un chunk aun sin nodos y absorbe lo colocado. */
    private int place(ServerLevel level, ChunkAccess chunk, PlacedFeature feature) {
        int chunkX = chunk.m_7697_().f_45578_;
        int chunkZ = chunk.m_7697_().f_45579_;
        // A chunk that already has nodes is left alone, so running the fallback twice never
        // doubles them.
        if (!index.nodesIn(new ChunkKey(level.m_46472_(), chunkX, chunkZ)).isEmpty()) {
            return 0;
        }
        // The fixed salt makes the retroactive placement deterministic for a given chunk and
        // world.
        RetroactivePlacement.run(level, feature, chunkX, chunkZ, FALLBACK_SALT);
        int added = absorbRecords(level, chunkX, chunkZ);
        if (added > 0) {
            // Marks the chunk as changed so the new blocks and node data are saved.
            chunk.m_8092_(true);
        }
        return added;
    }

    /**
     * Aplica el respaldo de inmediato sobre un chunk nuevo, si corresponde, y devuelve cuantos nodos
     * tiene el chunk.
     */
    public int settleNewChunk(ServerLevel level, ChunkAccess chunk, PlacedFeature feature) {
        RustNodesConfig.Snapshot snapshot = RustNodesConfig.snapshot();
        // The chunk is taken out of the deferred queue because it is settled here; its leftover
        // queue entry is skipped later.
        fallbackPending.remove(new ChunkKey(level.m_46472_(), chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_));
        if (feature != null && !snapshot.safeMode()
                && snapshot.catalog().hasGenerable(level.m_46472_().m_135782_().toString())
                && !nativeActs(level, chunk)) {
            place(level, chunk, feature);
        }
        return index.nodesIn(new ChunkKey(level.m_46472_(), chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)).size();
    }

    /** Coloca el bloque del recurso y sus brazos y lo registra como nodo del worldgen; falla si la
     *  celda o una vecina ya pertenece a un nodo. */
    public boolean placeNode(ServerLevel level, BlockPos pos, NodeDefinition definition) {
        ResourceKey<Level> dimension = level.m_46472_();
        // The centre and its six neighbours must be free of nodes and node cells, so two nodes
        // never touch face to face.
        if (isTaken(dimension, pos)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (isTaken(dimension, pos.m_121945_(direction))) {
                return false;
            }
        }
        // Flag 2 sends the change to clients without neighbour updates.
        level.m_7731_(pos, definition.state(), 2);
        long[] arms = NodeShape.placeArms(level, definition, pos, level.m_213780_(),
                RustNodesConfig.get(), cell -> isTaken(dimension, cell));
        NodeLocation location = new NodeLocation(dimension, pos, definition.key(), true, arms);
        // Registration can fail after the blocks are already placed; they are then left in the
        // world without a node.
        if (!index.register(location)) {
            return false;
        }
        queueInstall(location.chunk());
        return true;
    }

    /** Ya hay un nodo registrado o una celda de nodo en la posicion? */
    private boolean isTaken(ResourceKey<Level> dimension, BlockPos pos) {
        BlockKey cell = BlockKey.of(dimension, pos);
        return index.node(cell) != null || index.ownerOf(cell) != null;
    }

    private void queueInstall(ChunkKey key) {
        // installSet keeps the FIFO queue free of duplicates.
        if (installSet.add(key)) {
            installQueue.addLast(key);
        }
    }

    // === Tick ===

    public void tick() {
        tick++;
        if (data != null) {
            processCooldowns();
            processTestExpiry();
            tickMining();
            tickAnchors();
            processFallbacks();
            processInstalls();
        }
        // Runs even before start() so the index closes its tick whatever the service state.
        index.endTick();
    }

    private void processCooldowns() {
        cooldowns.drainDue(now(), entry -> {
            String key = entry.key().serialize();
            // The persisted time is the source of truth: a scheduler entry whose time no longer
            // matches was superseded by a later schedule, so only the entry matching the saved
            // value may clear the cooldown and reinstall the node.
            if (data.getCooldown(key) != entry.until()) {
                return; // cooldown reprogramado: manda el guardado
            }
            data.removeCooldown(key);
            NodeLocation location = index.node(entry.key());
            if (location == null) {
                return;
            }
            ServerLevel level = server.m_129880_(location.dimension());
            if (level != null && isLoaded(level, location.pos())) {
                ensureNode(level, location);
            }
        });
    }

    private void processTestExpiry() {
        while (!testExpiry.isEmpty() && testExpiry.peek().untilTick() <= tick) {
            TestExpiry expiry = testExpiry.poll();
            Long until = testNodes.get(expiry.key());
            // Test nodes keep one live expiry in the map; heap entries whose tick differs from the
            // map value are stale leftovers and are dropped without touching the node.
            if (until == null || until != expiry.untilTick()) {
                continue; // vencimiento desplazado o nodo ya retirado
            }
            testNodes.remove(expiry.key());
            forgetSaved(expiry.key());
            NodeLocation location = index.node(expiry.key());
            if (location == null) {
                continue;
            }
            ServerLevel level = server.m_129880_(location.dimension());
            if (level != null) {
                wipeRepresentation(level, location, RustNodesConfig.catalog().get(location.resource()));
            }
            index.remove(location);
        }
    }

    private void processInstalls() {
        int budget = RustNodesConfig.get().performance.chunk_installs_per_tick;
        // At most chunk_installs_per_tick chunks per tick; a value of 0 or less stops installs
        // altogether.
        while (budget-- > 0 && !installQueue.isEmpty()) {
            ChunkKey key = installQueue.pollFirst();
            // The key is dropped from the set before installing, so the same chunk can be queued
            // again during the install.
            installSet.remove(key);
            ServerLevel level = server.m_129880_(key.dimension());
            if (level == null) {
                continue; // dimension descargada
            }
            installChunk(level, key);
        }
    }

    private void installChunk(ServerLevel level, ChunkKey key) {
        for (NodeLocation location : index.nodesIn(key)) {
            ensureNode(level, location);
        }
    }

    // === Instalacion de nodos en el mundo ===

    /**
     * Lleva un nodo cargado a su representacion segun el modo y el estado real de su bloque: en
     * cooldown muestra el diseno agotado; si no, coloca el bloque o la imagen fantasma. Una celda
     * ocupada por un bloque ajeno no se toca.
     */
    private void ensureNode(ServerLevel level, NodeLocation location) {
        if (data == null || !isLoaded(level, location.pos())) {
            return;
        }
        NodeDefinition definition = RustNodesConfig.catalog().get(location.resource());
        if (definition == null) {
            return; // recurso quitado del catalogo
        }
        boolean visuals = RustNodesConfig.get().performance.advanced_visuals;
        // Mientras un jugador lo tiene materializado no se toca.
        if (visuals && anchors.containsKey(location.key())) {
            return;
        }
        String key = location.key().serialize();
        boolean wasExhausted = data.hasCooldown(key);
        if (wasExhausted) {
            if (data.getCooldown(key) > now()) {
                // While the cooldown is still running the exhausted design is shown and nothing
                // else runs, so the resource block is never restored early.
                showExhausted(level, location, definition, visuals);
                return;
            }
            // An expired cooldown left in the saved data (for example across a reload) is cleared
            // here so the node counts as fresh; wasExhausted still remembers it so exhausted-block
            // leftovers can be reclaimed below.
            data.removeCooldown(key); // cooldown ya vencido
        }
        if (location.worldgenManaged()) {
            BlockState current = level.m_8055_(location.pos());
            if (visuals) {
                // In ghost mode the centre cell must be empty for the visual; only the resource
                // block or a leftover of this same node is removed, never a block placed by
                // someone else.
                if (current.m_60713_(definition.block()) || isExhaustedLeftover(location, current, wasExhausted)) {
                    level.m_7731_(location.pos(), Blocks.f_50016_.m_49966_(), 3);
                } else if (!current.m_60795_()) {
                    return; // otro bloque ocupa la celda
                }
                // Ghost nodes own no physical cells, so the centre and arm claims are released to
                // stop onBlockBreak from treating those positions as node blocks.
                index.release(location, location.pos());
                retireArms(level, location, definition, wasExhausted);
                VisualNodeManager.showActive(level, location, definition);
                return;
            }
            // Modo fisico: colocar el bloque del recurso sobre aire o sobre un sobrante propio.
            if (!current.m_60713_(definition.block())) {
                // Physical mode only writes over air or this node's own leftover; a foreign block
                // in the centre makes the whole node stay uninstalled until a later pass.
                if (!current.m_60795_() && !isExhaustedLeftover(location, current, wasExhausted)) {
                    return; // otro bloque ocupa la celda
                }
                level.m_7731_(location.pos(), definition.state(), 3);
            }
            // The centre is claimed even if it already held the resource, so the ownership index
            // always matches what is in the world after installation.
            index.claim(location, location.pos());
            for (long arm : location.arms()) {
                placeCell(level, location, definition, BlockPos.m_122022_(arm), wasExhausted);
            }
        } else if (visuals) {
            clearPhysicalPattern(level, location, definition);
            VisualNodeManager.showActive(level, location, definition);
        } else {
            placePhysicalPattern(level, location, definition, wasExhausted);
        }
    }

    /** Pinta el diseno agotado del nodo segun el modo. */
    private void showExhausted(ServerLevel level, NodeLocation location, NodeDefinition definition, boolean visuals) {
        if (visuals) {
            clearPhysicalPattern(level, location, definition);
            VisualNodeManager.showExhausted(level, location, definition);
        } else {
            applyExhaustedPhysical(level, location, definition);
        }
    }

    /**
     * Tras agotarse un nodo: suelta su ancla, si la tenia, y muestra el diseno agotado.
     */
    private void removeRepresentation(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        anchors.remove(location.key());
        showExhausted(level, location, definition, RustNodesConfig.get().performance.advanced_visuals);
    }

    // --- Modo fisico ---

    /** Pone el bloque agotado en las celdas del nodo, o las vacia si no se muestra bloque agotado.
     *  Los bloques ajenos no se tocan. */
    private void applyExhaustedPhysical(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        Block exhausted = exhaustedBlock();
        for (BlockPos pos : cellsOf(location)) {
            if (!isLoaded(level, pos)) {
                continue;
            }
            BlockState current = level.m_8055_(pos);
            boolean owned = index.ownerOf(BlockKey.of(location.dimension(), pos)) == location;
            // A cell counts as this node's if it holds an accepted resource block and either is
            // owned or the node came from worldgen (worldgen nodes may hold unclaimed resource
            // blocks after a load), or if it is owned and not air.
            boolean ours = (definition.acceptsBlock(current.m_60734_()) && (owned || location.worldgenManaged()))
                    || (owned && !current.m_60795_());
            if (exhausted == null) {
                if (ours) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                // With no exhausted block configured the cells are emptied and released, so an
                // exhausted node owns no cells and cannot intercept breaks.
                index.release(location, pos);
                continue;
            }
            // Air is taken over for the exhausted block, but a foreign solid block is left and not
            // claimed.
            if (!ours && !current.m_60795_()) {
                continue; // bloque ajeno
            }
            if (!current.m_60713_(exhausted)) {
                level.m_7731_(pos, exhausted.m_49966_(), 3);
            }
            index.claim(location, pos);
        }
    }

    /** Bloque agotado configurado, o null si no se muestra. Un id desconocido cae a piedra. */
    private static Block exhaustedBlock() {
        Settings.Visual visual = RustNodesConfig.get().visual;
        if (!visual.showsExhaustedBlock()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(visual.exhausted_block.trim());
        // An id that does not parse or is not registered falls back to stone instead of returning
        // null, so a typo in the config never hides the exhausted design.
        return id != null && ForgeRegistries.BLOCKS.containsKey(id)
                ? ForgeRegistries.BLOCKS.getValue(id)
                : Blocks.f_50069_;
    }

    /** El bloque de la celda es un sobrante del propio nodo: una celda suya, o el bloque agotado
     *  si el nodo estaba agotado. El aire nunca lo es. */
    private boolean isExhaustedLeftover(NodeLocation location, BlockState current, boolean wasExhausted) {
        return isExhaustedLeftover(location, location.pos(), current, wasExhausted);
    }

    private boolean isExhaustedLeftover(NodeLocation location, BlockPos pos, BlockState current,
            boolean wasExhausted) {
        if (current.m_60795_()) {
            return false;
        }
        Block exhausted = exhaustedBlock();
        boolean owned = index.ownerOf(BlockKey.of(location.dimension(), pos)) == location;
        // The exhausted block alone counts as a leftover only if the node was exhausted; otherwise
        // the same block type could belong to the player and would be overwritten.
        return owned || (wasExhausted && exhausted != null && current.m_60713_(exhausted));
    }

    /** Vacia las celdas-brazo cargadas que tengan el recurso o un sobrante del nodo y las libera. */
    private void retireArms(ServerLevel level, NodeLocation location, NodeDefinition definition,
            boolean wasExhausted) {
        for (long arm : location.arms()) {
            BlockPos pos = BlockPos.m_122022_(arm);
            if (!isLoaded(level, pos)) {
                continue;
            }
            BlockState current = level.m_8055_(pos);
            if (current.m_60713_(definition.block()) || isExhaustedLeftover(location, pos, current, wasExhausted)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            index.release(location, pos);
        }
    }

    /** Celdas del nodo: centro y brazos si es del worldgen; centro y patron configurado si es
     *  sembrado. */
    private static List<BlockPos> cellsOf(NodeLocation location) {
        List<BlockPos> cells = new ArrayList<>();
        cells.add(location.pos());
        if (location.worldgenManaged()) {
            for (long arm : location.arms()) {
                cells.add(BlockPos.m_122022_(arm));
            }
        } else {
            for (Settings.Offset offset : RustNodesConfig.get().visual.effectivePattern()) {
                BlockPos pos = location.pos().m_7918_(offset.x, offset.y, offset.z);
                // Offsets that fall on the centre or repeat are skipped, so each cell is handled
                // once.
                if (!cells.contains(pos)) {
                    cells.add(pos);
                }
            }
        }
        return cells;
    }

    /** La celda pertenece a un nodo agotado con el bloque agotado visible? */
    public boolean isExhaustedCell(ServerLevel level, BlockPos pos) {
        if (data == null) {
            return false;
        }
        if (!RustNodesConfig.get().visual.showsExhaustedBlock()) {
            return false;
        }
        NodeLocation owner = index.ownerOf(BlockKey.of(level.m_46472_(), pos));
        // Only an owned cell of a node on cooldown counts; nothing counts while the exhausted
        // block is hidden.
        return owner != null && isOnCooldown(owner);
    }

    /** Borra del mundo todo rastro fisico y fantasma de un nodo. */
    private void wipeRepresentation(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        anchors.remove(location.key());
        // Physical clearing needs the centre chunk to be loaded; the ghost is removed either way.
        if (definition != null && isLoaded(level, location.pos())) {
            clearPhysicalPattern(level, location, definition);
        }
        VisualNodeManager.remove(level, location);
    }

    /** Coloca el patron fisico configurado alrededor del nodo. */
    private void placePhysicalPattern(ServerLevel level, NodeLocation location, NodeDefinition definition, boolean reclaim) {
        for (Settings.Offset offset : RustNodesConfig.get().visual.effectivePattern()) {
            placeCell(level, location, definition, location.pos().m_7918_(offset.x, offset.y, offset.z), reclaim);
        }
    }

    /** Coloca el bloque del recurso en una celda vacia o con un sobrante del nodo y la reclama;
     *  una celda con bloque ajeno no se toca. */
    private void placeCell(ServerLevel level, NodeLocation location, NodeDefinition definition, BlockPos pos,
            boolean reclaim) {
        if (!isLoaded(level, pos)) {
            return;
        }
        BlockState current = level.m_8055_(pos);
        // A non-air cell may be overwritten only if this node owns it or, when reclaiming after a
        // cooldown, it shows the configured exhausted block.
        boolean ownExhausted = !current.m_60795_()
                && (index.ownerOf(BlockKey.of(location.dimension(), pos)) == location
                        || (reclaim && exhaustedBlock() != null && current.m_60713_(exhaustedBlock())));
        // An accepted resource block is kept as is and only claimed, so a matching variant already
        // in place is not replaced.
        if (definition.acceptsBlock(current.m_60734_())) {
            // ya tiene el recurso: solo se reclama
        } else if (current.m_60795_() || ownExhausted) {
            level.m_7731_(pos, definition.state(), 3);
        } else {
            return;
        }
        index.claim(location, pos);
    }

    /** Quita los bloques propios del nodo de todas sus celdas cargadas y las libera. */
    private void clearPhysicalPattern(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        Block exhausted = exhaustedBlock();
        for (BlockPos pos : cellsOf(location)) {
            if (!isLoaded(level, pos)) {
                continue;
            }
            BlockState current = level.m_8055_(pos);
            boolean owned = index.ownerOf(BlockKey.of(location.dimension(), pos)) == location;
            // Unlike applyExhaustedPhysical, an owned cell is cleared only if it still holds a
            // resource or the exhausted block, so an owned cell a player has since filled with
            // something else is released but left in place.
            boolean ours = (definition.acceptsBlock(current.m_60734_()) && (owned || location.worldgenManaged()))
                    || (owned && exhausted != null && current.m_60713_(exhausted));
            if (ours) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            // The cell is released even when its block stays, so stale ownership never survives a
            // clear.
            index.release(location, pos);
        }
    }

    // === Interaccion del jugador ===

    /**
     * Un jugador rompe un bloque: devuelve true si hay que cancelar la rotura normal porque el
     * bloque es de un nodo.
     */
    public boolean onBlockBreak(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (data == null) {
            return false;
        }
        NodeLocation location = index.ownerOf(BlockKey.of(level.m_46472_(), pos));
        if (location == null) {
            return false;
        }
        NodeDefinition definition = RustNodesConfig.catalog().get(location.resource());
        if (definition == null) {
            return false;
        }
        if (isOnCooldown(location)) {
            // Agotado: el bloque agotado visible no se puede romper.
            return RustNodesConfig.get().visual.showsExhaustedBlock();
        }
        Block block = level.m_8055_(pos).m_60734_();
        // An owned cell holding something other than the resource breaks normally, so ownership
        // alone never protects a block.
        if (!definition.acceptsBlock(block)) {
            return false;
        }

        // The break is cancelled even with no player, so non-player breaks cannot destroy a node
        // cell without extracting.
        if (player != null) { extract(level, location, definition, player); }
        return true;
    }

    /**
     * Golpe a la hitbox de un nodo fantasma: materializa el nodo o avanza la mineria progresiva.
     */
    public boolean onHitboxAttacked(ServerPlayer player, Interaction hitbox) {
        if (data == null || !hitbox.m_19880_().contains(VisualNodeManager.HITBOX_TAG)) {
            return false;
        }
        BlockKey key = BlockKey.parse(hitbox.getPersistentData().m_128461_(VisualNodeManager.NODE_KEY));
        if (key == null) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        NodeLocation location = index.node(key);
        if (location == null || !location.dimension().equals(level.m_46472_())) {
            return false;
        }
        NodeDefinition definition = RustNodesConfig.catalog().get(location.resource());
        if (definition == null || isOnCooldown(location)) {
            return false;
        }
        // With crack animation on, the first hit materialises a real block and vanilla handles the
        // digging; progressive mining only runs when materialisation is off or fails.
        if (RustNodesConfig.get().performance.animation_cracks && materializeAnchor(level, location, definition, player)) {
            return true;
        }
        boolean[] created = new boolean[1];
        MiningTracker.Session session = mining.hit(player.m_20148_(), key, tick, created);
        float perTick = definition.state().m_60625_(player, level, location.pos());
        // Break speed can be NaN, infinite or negative for odd block states; such values become 0
        // so progress never jumps or runs backwards.
        session.perTick = Float.isFinite(perTick) ? Math.max(0f, perTick) : 0f;
        // Progress is reset only for a new session, so repeated hits within the grace window keep
        // the progress already made.
        if (created[0]) {
            session.progress = 0f;
            session.feedbackCountdown = 0;
        }
        return true;
    }

    // === Animacion de picaduras: materializacion por ancla ===

    /**
     * Materializa el bloque del nodo para que el jugador lo pique. Devuelve false si la celda esta
     * ocupada por otro bloque o por una entidad viva.
     */
    private boolean materializeAnchor(ServerLevel level, NodeLocation location, NodeDefinition definition,
            ServerPlayer player) {
        BlockPos pos = location.pos();
        if (anchors.containsKey(location.key())) {
            return true; // ya materializado
        }
        BlockState current = level.m_8055_(pos);
        // Only air or the node's own resource may be materialised; any other block means the
        // player built there and the ghost mining path is used instead.
        if (current.m_60795_() || current.m_60713_(definition.block())) {
            // celda libre o con el recurso: se puede materializar
        } else {
            return false;
        }
        // Spectators are ignored; any other living entity inside the cell blocks materialisation
        // so it is not trapped in the block.
        if (!level.m_6443_(LivingEntity.class, new AABB(pos),
                entity -> !entity.m_5833_()).isEmpty()) {
            return false; // no encerrar entidades en el bloque
        }
        VisualNodeManager.remove(level, location);
        // An existing resource block is reused; a block is placed only over air.
        if (current.m_60795_()) {
            level.m_7731_(pos, definition.state(), 3);
        }
        index.claim(location, pos);
        // The anchor stops ensureNode from replacing the real block with the ghost while the
        // player is still digging.
        anchors.put(location.key(), new Anchor(player.m_20148_()));
        return true;
    }

    /** Suelta el ancla y quita el bloque materializado; con restoreGhost vuelve a mostrar el
     *  fantasma si el nodo no esta agotado. */
    private void releaseAnchor(NodeLocation location, boolean restoreGhost) {
        // Only a key that was actually anchored does world work, so releasing twice is harmless.
        if (anchors.remove(location.key()) == null) {
            return;
        }
        ServerLevel level = server.m_129880_(location.dimension());
        if (level == null || !isLoaded(level, location.pos())) {
            return;
        }
        NodeDefinition definition = RustNodesConfig.catalog().get(location.resource());
        if (definition == null) {
            return;
        }
        clearPhysicalPattern(level, location, definition);
        // An exhausted node keeps its exhausted design instead of getting the active ghost back.
        if (restoreGhost && !isOnCooldown(location)) {
            VisualNodeManager.showActive(level, location, definition);
        }
    }

    /** Suelta todas las anclas. */
    private void releaseAllAnchors(boolean restoreGhost) {
        if (anchors.isEmpty()) {
            return;
        }
        for (BlockKey key : new ArrayList<>(anchors.keySet())) {
            NodeLocation location = index.node(key);
            if (location != null) {
                releaseAnchor(location, restoreGhost);
            } else {
                anchors.remove(key);
            }
        }
    }

    /** Suelta las anclas cuyo jugador lleva sin picar mas que el margen de gracia o cuyo nodo
     *  esta agotado. */
    private void tickAnchors() {
        if (anchors.isEmpty()) {
            return;
        }
        int grace = RustNodesConfig.get().performance.mining_grace_ticks;
        for (Map.Entry<BlockKey, Anchor> entry : new ArrayList<>(anchors.entrySet())) {
            Anchor anchor = entry.getValue();
            NodeLocation location = index.node(entry.getKey());
            if (location == null) {
                anchors.remove(entry.getKey());
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(anchor.player);
            // Counts as mining only if the player is online, swinging, in the node's dimension and
            // within 8 blocks (64 is the squared distance).
            boolean mining = player != null && !player.m_213877_() && player.f_20911_
                    && player.m_284548_().m_46472_().equals(location.dimension())
                    && player.m_20238_(Vec3.m_82512_(location.pos())) <= 64.0;
            // Idle counts consecutive ticks without mining; a single mining tick resets it.
            anchor.idle = mining ? 0 : anchor.idle + 1;
            // The anchor is kept while idle is at most the grace value and the node is not
            // exhausted; with grace 10 it is released on the 11th idle tick.
            if (anchor.idle <= grace && !isOnCooldown(location)) {
                continue;
            }
            releaseAnchor(location, true);
        }
    }

    // === Mineria progresiva ===

    /** Avanza las sesiones de mineria progresiva; el progreso y el final los decide el servidor. */
    private void tickMining() {
        if (mining.isEmpty()) {
            return;
        }
        Settings.Performance performance = RustNodesConfig.get().performance;
        for (MiningTracker.Session session : mining.active()) {
            // Sessions end once no hit arrives for more than mining_grace_ticks, so stopping the
            // swing forgets the progress.
            if (tick - session.lastHitTick > performance.mining_grace_ticks) {
                mining.end(session);
                continue;
            }
            NodeLocation location = index.node(session.node);
            ServerPlayer player = server.m_6846_().m_11259_(session.player);
            NodeDefinition definition = location == null ? null : RustNodesConfig.catalog().get(location.resource());
            ServerLevel level = location == null ? null : server.m_129880_(location.dimension());
            if (definition == null || player == null || level == null || player.m_213877_() || player.m_5833_()
                    || !player.m_284548_().m_46472_().equals(location.dimension())
                    || isOnCooldown(location)) {
                mining.end(session);
                continue;
            }
            session.progress += session.perTick;
            if (performance.animation_cracks) {
                // The countdown is reset to 3 after it fires, so feedback plays on every fourth
                // tick of mining.
                if (session.feedbackCountdown-- <= 0) {
                    session.feedbackCountdown = 3;
                    hitFeedback(level, location, definition);
                }
            }
            // The session is ended before extract, so an extract that reinstalls the node at once
            // cannot count the same progress twice.
            if (session.progress >= 1f) {
                mining.end(session);
                extract(level, location, definition, player);
            }
        }
    }

    /** Particulas y sonido de un grupo de golpes sobre el nodo. */
    private static void hitFeedback(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        BlockPos pos = location.pos();
        BlockState state = definition.state();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                4, 0.25, 0.25, 0.25, 0.05);
        SoundType sound = state.m_60827_();
        level.m_5594_(null, pos, sound.m_56778_(), SoundSource.BLOCKS,
                (sound.m_56773_() + 1.0f) / 8.0f, sound.m_56774_() * 0.5f);
    }

    /** Efecto de rotura del bloque del recurso. */
    private static void breakEffect(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        level.m_46796_(2001, location.pos(), Block.m_49956_(definition.state()));
    }

    // === Mecanica de recoleccion y cooldowns ===

    private void extract(ServerLevel level, NodeLocation location, NodeDefinition definition, ServerPlayer player) {
        String key = location.key().serialize();
        ItemStack stack = new ItemStack(definition.item(), definition.amountPerExtraction());
        // When the inventory cannot take the whole stack, the rest is dropped at the player
        // instead of being lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        // Progress starts from the definition's extraction count when there is no saved value;
        // with 3 extractions the first hit leaves 2 and the third one exhausts the node.
        int remaining = data.getProgress(key, definition.extractions()) - 1;
        if (remaining > 0) {
            data.setProgress(key, remaining);
            return;
        }
        data.removeProgress(key);
        if (RustNodesConfig.get().performance.animation_cracks) {
            breakEffect(level, location, definition);
        }
        removeRepresentation(level, location, definition);
        // A cooldown of zero or less means no waiting: the node is reinstalled right away and no
        // cooldown is stored.
        if (definition.cooldownSeconds() <= 0) {
            ensureNode(level, location); // recarga instantanea
            return;
        }
        // Cooldown seconds are turned into game-time ticks: 30 s gives now + 600. The long cast
        // keeps large values from overflowing int.
        long until = now() + definition.cooldownSeconds() * (long) TICKS_PER_SECOND;
        data.setCooldown(key, until);
        cooldowns.schedule(location.key(), until);
    }

    /** Olvida el progreso y el cooldown guardados de un nodo que se retira. */
    private void forgetSaved(BlockKey key) {
        if (data != null) {
            data.removeProgress(key.serialize());
            data.removeCooldown(key.serialize());
        }
    }

    private boolean isOnCooldown(NodeLocation location) {
        String key = location.key().serialize();
        // Expired entries still in the saved data do not count; the check compares with the
        // current game time.
        return data.hasCooldown(key) && data.getCooldown(key) > now();
    }

    // === Lecturas para la UI, comandos y prueba ===

    /** Registra los nodos capturados por el worldgen en un chunk cuyo recurso siga en el catalogo;
     *  devuelve cuantos se anadieron. */
    public int absorbRecords(ServerLevel level, int chunkX, int chunkZ) {
        ResourceKey<Level> dimension = level.m_46472_();
        NodeCatalog catalog = RustNodesConfig.catalog();
        int added = 0;
        for (WorldgenNodeRecorder.Entry entry : WorldgenNodeRecorder.drain(dimension, chunkX, chunkZ)) {
            // Entries whose resource left the catalogue, or whose position is already registered,
            // are dropped and not counted.
            if (catalog.get(entry.resource()) == null
                    || !index.register(new NodeLocation(dimension, entry.pos(), entry.resource(), true, entry.arms()))) {
                continue;
            }
            added++;
        }
        if (added > 0) {
            queueInstall(new ChunkKey(dimension, chunkX, chunkZ));
        }
        return added;
    }

    /**
     * Borra todos los nodos de un chunk: retira su representacion y olvida su progreso, cooldowns
     * y capturas del worldgen.
     *
     * @return numero de nodos borrados
     */
    public int clearChunk(ServerLevel level, int chunkX, int chunkZ) {
        ResourceKey<Level> dimension = level.m_46472_();
        ChunkKey key = new ChunkKey(dimension, chunkX, chunkZ);
        NodeCatalog catalog = RustNodesConfig.catalog();
        // Copied because the loop changes state that the index view may depend on; the chunk is
        // drained from the index only afterwards.
        List<NodeLocation> nodes = new ArrayList<>(index.nodesIn(key));
        for (NodeLocation location : nodes) {
            wipeRepresentation(level, location, catalog.get(location.resource()));
            forgetSaved(location.key());
            mining.removeNode(location.key());
            testNodes.remove(location.key());
        }
        index.drainChunk(key);
        WorldgenNodeRecorder.clear(dimension, chunkX, chunkZ);
        // Visual entities are also swept by chunk, which catches leftovers that belong to no
        // indexed node.
        VisualNodeManager.removeManagedEntitiesInChunk(level, chunkX, chunkZ);
        return nodes.size();
    }

    /** Planta un nodo de prueba delante del jugador, que se borra solo al vencer. */
    public NodeLocation spawnTestNode(ServerPlayer player, String resource) {
        NodeDefinition definition = RustNodesConfig.catalog().get(resource);
        if (definition == null) {
            throw new IllegalArgumentException("Recurso desconocido: " + resource);
        }
        ServerLevel level = player.m_284548_();
        if (!definition.allowsDimension(level.m_46472_().m_135782_().toString())) {
            throw new IllegalArgumentException("El recurso '" + resource + "' no está permitido en esta dimensión.");
        }
        Vec3 look = player.m_20154_().m_82541_();
        BlockPos base = player.m_20183_()
                .m_7918_((int) Math.round(look.f_82479_ * 3), 1, (int) Math.round(look.f_82481_ * 3));
        NodeLocation location = new NodeLocation(level.m_46472_(), base, resource, false);
        // Only one other spot, two blocks further along +Z, is tried; if that is taken too,
        // registration fails below.
        if (index.node(location.key()) != null) { // posicion ocupada: probar dos bloques mas alla
            location = new NodeLocation(level.m_46472_(), base.m_7918_(0, 0, 2), resource, false);
        }
        if (!index.register(location)) {
            throw new IllegalArgumentException("Ya existe un nodo en esa posición.");
        }
        // Expiry counts server ticks from this service (one minute), not game time, so it is
        // unaffected by time changes.
        long expires = tick + TEST_NODE_LIFETIME_TICKS;
        testNodes.put(location.key(), expires);
        testExpiry.offer(new TestExpiry(location.key(), expires));
        ensureNode(level, location);
        return location;
    }

    public int loadedNodes() {
        return index.size();
    }

    public int activeCooldowns() {
        return data == null ? 0 : data.cooldowns().size();
    }

    // === Utilidades ===

    private static boolean isLoaded(ServerLevel level, BlockPos pos) {
        // Shifting by 4 turns a block coordinate into its chunk coordinate: x = -1 gives chunk -1
        // and x = 17 gives chunk 1.
        return level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    private long now() {
        // Cooldowns use the game time of this server level, which keeps counting across restarts,
        // so saved deadlines stay valid.
        return server.m_129783_().m_46467_();
    }
}
