package com.galbeza.rustnodes.task;

import com.galbeza.rustnodes.RustNodes;
import com.galbeza.rustnodes.command.Messages;
import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.config.Settings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Recorrido asíncrono de chunks con estrangulamiento, barra de progreso y
 * pausa/reanudación. Esqueleto compartido por la pregeneración, el populate,
 * el relleno y la limpieza; cada subclase decide qué hacer con cada chunk
 * procesado ({@link #process}).
 *
 * <p>Flujo: el cursor recorre el área a paso fijo hasta {@code batch_chunks}
 * peticiones de carga simultáneas; cada chunk resuelto (desde memoria o desde
 * disco) llega a {@link #handle} en el hilo principal, que lo pasa a
 * {@link #process} y contabiliza el resultado. Se introduce una tanda nueva
 * cada {@code delay_ticks} ticks.</p>
 */
public abstract class ChunkTask {

    /** Tipo de tarea (presentación en barra, progreso y estado). */
    public enum Kind {
        PREGENERATE("pregeneración", BossEvent.BossBarColor.BLUE),
        POPULATE("populate", BossEvent.BossBarColor.PURPLE),
        FILL("fill", BossEvent.BossBarColor.GREEN),
        CLEAR("limpieza", BossEvent.BossBarColor.RED);

        private final String label;
        private final BossEvent.BossBarColor color;

        Kind(String label, BossEvent.BossBarColor color) {
            this.label = label;
            this.color = color;
        }

        public String label() {
            return label;
        }
    }

    /**
     * Qué hacer con un chunk que todavía no está cargado:
     * <ul>
     *   <li>{@link #SKIP}: no generarlo bajo ningún concepto (si está en disco
     *       lo lee igualmente, si lo piden las opciones).</li>
     *   <li>{@link #GENERATE}: cargarlo o generarlo directamente y procesarlo.</li>
     *   <li>{@link #GENERATE_TRACKED}: mirar primero el disco; los que no
     *       existen se generan y se procesan marcados como recién creados.</li>
     * </ul>
     */
    public enum Missing { SKIP, GENERATE, GENERATE_TRACKED }

    /** Mantiene cargados los chunks en curso mientras se resuelven. */
    private static final TicketType<ChunkPos> TICKET = TicketType.m_9465_(
            "rust_nodes:task", Comparator.comparingLong(ChunkPos::m_45588_), 2400);

    /** Tics que se espera una carga antes de darla por fallida. */
    private static final int REQUEST_TIMEOUT_TICKS = 1200;

    /** Techo de chunks del cursor examinados por tanda, para acotar el coste por tick. */
    private static final int MAX_LOADED_PER_TICK = 32;

    protected final MinecraftServer server;
    protected final ServerLevel level;

    private final CommandSourceStack source;
    private final Kind kind;
    private final Area area;
    private final long total;
    private final Missing missing;
    private final boolean loadUnloaded;
    private final int batch;
    private final int delay;
    private final int updateInterval;
    private final boolean silent;
    private final ServerBossEvent bar;

    /** Petición de un chunk: del cursor a la carga y de vuelta a {@link #handle}. */
    private static final class Request {
        final ChunkPos pos;
        /** Resuelta en generación, no desde disco (alimenta el contador de creados). */
        boolean generated;
        /** Ticket tomado: pendiente de llegar a {@link #handle}. */
        boolean loading;
        long startedTick;

        Request(ChunkPos pos) {
            this.pos = pos;
        }
    }

    private final List<Request> requests = new ArrayList<>(4);
    private int cursorX;
    private int cursorZ;
    private long ticks;
    private long nextSubmitTick;

    private long done;
    private long changed;
    private long skipped;
    private long failed;
    private long created;
    private long lastBarDone = -1;
    private int lastPercent = -1;
    private boolean paused;
    private boolean finished;

    /** Se llama al terminar, completa o cancelada (lo usa el gestor). */
    private Consumer<ChunkTask> onFinished = task -> { };

    /**
     * {@code genMissing} decide entre generar o no los chunks que no existen.
     */
    protected ChunkTask(Kind kind, CommandSourceStack source, ServerLevel level,
                        Area area, boolean genMissing, boolean loadUnloaded) {
        this(kind, source, level, area,
                genMissing ? Missing.GENERATE : Missing.SKIP, loadUnloaded);
    }

    /**
     * @param loadUnloaded leer igualmente los chunks existentes en disco (con
     *                     {@link Missing#SKIP})
     */
    protected ChunkTask(Kind kind, CommandSourceStack source, ServerLevel level,
                        Area area, Missing missing, boolean loadUnloaded) {
        Settings.Tasks tasks = RustNodesConfig.get().tasks;
        this.kind = kind;
        this.source = source;
        this.server = source.m_81377_();
        this.level = level;
        this.area = area;
        this.total = area.chunkCount();
        this.missing = missing;
        this.loadUnloaded = loadUnloaded;
        this.batch = tasks.batch_chunks;
        this.delay = tasks.delay_ticks;
        this.updateInterval = tasks.progress_update_interval;
        this.silent = tasks.silent;

        this.cursorX = area.minX();
        this.cursorZ = area.minZ();

        this.bar = new ServerBossEvent(title(), kind.color, BossEvent.BossBarOverlay.PROGRESS);
        if (source.m_81373_() instanceof ServerPlayer player) {
            this.bar.m_6543_(player);
        }
        this.bar.m_142711_(0.0F);
    }

    /**
     * Trata un chunk ya cargado. Corre en el hilo principal, con el chunk
     * en memoria durante la llamada. Si se modificó algo, debe marcarlo sucio.
     *
     * @return {@code true} si se produjeron cambios
     */
    protected abstract boolean process(LevelChunk chunk);

    /**
     * Variante que recibe además si el chunk se generó para esta tarea
     * ({@code generated}) o ya existía. Por defecto hace lo mismo que
     * {@link #process(LevelChunk)}.
     */
    protected boolean process(LevelChunk chunk, boolean generated) {
        return process(chunk);
    }

    /** Texto extra de los estados de la tarea (barra, resumen final). */
    protected String detail() {
        return "";
    }

    public final Kind kind() { return kind; }

    public final Area area() { return area; }

    public final boolean isPaused() { return paused; }

    public final boolean isFinished() { return finished; }

    /** Mundo sobre el que corre la tarea. */
    public final ServerLevel level() { return level; }

    public final void pause() {
        paused = true;
        refreshBar(true);
    }

    public final void resume() {
        paused = false;
        refreshBar(true);
    }

    /** Cancela la tarea: suelta los tickets y cierra la barra sin avisar. */
    public final void cancel() {
        if (finished) {
            return;
        }
        releaseAllTickets();
        // Setting finished before the callback means a repeated cancel, or a late disk result,
        // does nothing.
        finished = true;
        closeBar();
        onFinished.accept(this);
    }

    /** Acción a ejecutar al terminar, completa o cancelada. */
    final void setOnFinished(Consumer<ChunkTask> callback) {
        this.onFinished = callback;
    }

    public final int percent() {
        // An empty or invalid area (total 0 or less) reports 100%; for example 50 done of 200
        // gives 25.
        return total <= 0 ? 100 : (int) Math.min(100L, done * 100 / total);
    }

    public final String describe() {
        return kind.label + (paused ? " (pausada)" : "") + " " + percent() + "% • "
                + done + "/" + total + " chunks • cambios " + changed
                + " • omitidos " + skipped + " • fallidos " + failed
                + " • " + level.m_46472_().m_135782_() + " " + area;
    }

    // Avance -----------------------------------------------------------------

    final void tick() {
        if (finished) {
            return;
        }
        ticks++;
        pollRequests();
        if (!paused && ticks >= nextSubmitTick) {
            submitRequests();
        }
        refreshBar(false);
        // Completion waits for both the cursor and every pending request, including disk checks,
        // to run out.
        if (!hasMore() && requests.isEmpty()) {
            complete();
        }
    }

    /** Recoge los chunks cargados y da de baja las peticiones caducadas. */
    private void pollRequests() {
        // Iterates over a copy because matched or expired requests are removed from the live list
        // during the loop.
        for (Request request : new ArrayList<>(requests)) {
            if (!request.loading) {
                // Requests still waiting for the disk check hold no ticket and have no start tick,
                // so they cannot time out here.
                continue; // aún decidiendo desde disco (ida y vuelta asíncrona)
            }
            LevelChunk chunk = level.m_7726_()
                    .m_7131_(request.pos.f_45578_, request.pos.f_45579_);
            if (chunk != null) {
                requests.remove(request);
                releaseTicket(request);
                handle(chunk, request.generated);
            } else if (ticks - request.startedTick > REQUEST_TIMEOUT_TICKS) {
                requests.remove(request);
                releaseTicket(request);
                failed++;
                done++;
            }
        }
    }

    /** Introduce una nueva remesa de peticiones hasta llenar el tope de la tanda. */
    private void submitRequests() {
        int submitted = 0;
        // Stops at whichever comes first: the per-call ceiling, the batch limit on pending
        // requests, or the end of the area.
        while (submitted++ < MAX_LOADED_PER_TICK
                && requests.size() < batch && hasMore()) {
            int x = cursorX;
            int z = cursorZ;
            // The cursor advances before the chunk is resolved, so a chunk that fails or is
            // skipped is never revisited.
            advanceCursor();

            LevelChunk loaded = level.m_7726_().m_7131_(x, z);
            if (loaded != null) {
                // A chunk already in memory is processed on the spot, never counts as generated,
                // and uses no batch slot.
                handle(loaded, false);
                continue;
            }

            Request request = new Request(new ChunkPos(x, z));
            if (missing == Missing.GENERATE) {
                // Cargar o generar directamente lo que falte.
                startLoading(request);
                requests.add(request);
            } else if (missing == Missing.SKIP && !loadUnloaded) {
                // Sin generar y sin leer lo del disco: el chunk queda como está.
                skipped++;
                done++;
            } else {
                // Se mira primero el disco; onExistenceChecked decide si se
                // carga, se genera o se omite.
                requests.add(request);
                checkExistsOnDisk(request);
            }
        }
        // The delay runs from this submission, so with delay_ticks 0 a new batch is submitted on
        // every tick.
        nextSubmitTick = ticks + delay;
    }

    /**
     * Decide de qué manera resolver el chunk de la petición mirando el disco,
     * sin generarlo todavía: si tiene datos completos se carga como cualquier
     * otro chunk; si no, se genera (con {@link Missing#GENERATE_TRACKED}) o se
     * omite.
     */
    private void checkExistsOnDisk(Request request) {
        // The disk read finishes off the main thread; the result is handed back to the server
        // thread before any task state is touched.
        level.m_7726_().f_8325_.m_223454_(request.pos)
                .whenComplete((tag, error) -> server.execute(() ->
                        onExistenceChecked(request, tag, error)));
    }

    /** Resuelve la consulta a disco de una petición, en el hilo principal. */
    private void onExistenceChecked(Request request, Optional<CompoundTag> tag, Throwable error) {
        // A task that finished, or a request that was released in the meantime, is ignored so it
        // is neither counted nor given a ticket.
        if (finished || !requests.contains(request)) {
            return; // tarea cancelada mientras tanto
        }
        if (error != null) {
            requests.remove(request);
            failed++;
            done++;
            return;
        }
        // A missing tag, an empty Optional or a status that is not complete all count as
        // non-existent.
        boolean exists = tag != null && tag.isPresent() && isFull(tag.get());
        if (!exists && missing == Missing.GENERATE_TRACKED) {
            // No existe o no está completo: se genera.
            request.generated = true;
            startLoading(request);
        } else if (!exists) {
            // SKIP con loadUnloaded: no crear mundo por esto.
            requests.remove(request);
            skipped++;
            done++;
        } else {
            // Existe en disco: pedir su carga.
            startLoading(request);
        }
    }

    /** Da por bueno el chunk almacenado si ya está terminado (no solo estructuras). */
    private static boolean isFull(CompoundTag tag) {
        // 8: tipo de etiqueta de texto
        String status = tag.m_128425_("Status", 8)
                ? tag.m_128461_("Status")
                : tag.m_128469_("Level").m_128461_("Status");
        // Only the full status counts, so chunks saved while still generating are treated as
        // missing.
        return status.endsWith("full");
    }

    private void startLoading(Request request) {
        // The ticket keeps the chunk loaded until pollRequests finds it; every startLoading needs
        // a matching releaseTicket with the same position.
        level.m_7726_().m_8387_(TICKET, request.pos, 0, request.pos);
        request.loading = true;
        request.startedTick = ticks;
    }

    private void releaseTicket(Request request) {
        // Only requests that took a ticket release one, so requests still on the disk check are
        // safe to pass here.
        if (request.loading) {
            level.m_7726_().m_8438_(TICKET, request.pos, 0, request.pos);
        }
    }

    private void releaseAllTickets() {
        for (Request request : requests) {
            releaseTicket(request);
        }
        // Clearing the list makes any disk check still in flight drop its result when it returns.
        requests.clear();
    }

    /** Procesa un chunk resuelto, desde memoria o tras generarse. */
    private void handle(LevelChunk chunk, boolean generated) {
        boolean modified;
        try {
            modified = process(chunk, generated);
        } catch (RuntimeException e) {
            RustNodes.LOGGER.error("[Rust Nodes] Error procesando el chunk {} en {}",
                    chunk.m_7697_(), kind.label, e);
            failed++;
            done++;
            return;
        }
        if (generated) {
            created++;
        }
        if (modified) {
            changed++;
        } else {
            skipped++;
        }
        done++;
    }

    private boolean hasMore() {
        // The cursor runs row by row along X, so it is exhausted once Z passes maxZ.
        return cursorZ <= area.maxZ();
    }

    private void advanceCursor() {
        if (cursorX >= area.maxX()) {
            cursorX = area.minX();
            cursorZ++;
        } else {
            cursorX++;
        }
    }

    private void complete() {
        finished = true;
        closeBar();
        if (!silent) {
            source.m_288197_(() -> Messages.ok(kind.label + " completada: " + summary()), true);
        }
        onFinished.accept(this);
    }

    protected String summary() {
        return done + " chunks procesados"
                + (created > 0 ? " (" + created + " creados)" : "")
                + ", " + changed + " con cambios, " + skipped + " omitidos, "
                + failed + " fallidos" + detail() + ".";
    }

    // Barra de progreso ------------------------------------------------------

    private Component title() {
        return Component.m_237113_("Rust Nodes • " + kind.label
                + (paused ? " (pausada)" : "") + " " + Math.max(0, percent()) + "%" + detail());
    }

    private void refreshBar(boolean force) {
        int percent = percent();
        // The bar refreshes when forced, when the percent has changed and at least updateInterval
        // chunks are done since the last refresh, or at the end.
        boolean due = force
                || (percent != lastPercent && done - lastBarDone >= updateInterval)
                || done >= total;
        // A finished task never redraws its bar, because closeBar has already run.
        if (!due || finished) {
            return;
        }
        lastPercent = percent;
        lastBarDone = done;

        // Se retiran de la barra los jugadores desconectados.
        for (ServerPlayer player : new ArrayList<>(bar.m_8324_())) {
            // Iterates over a copy so players can be removed while looping.
            if (player.m_9232_()) {
                bar.m_6539_(player);
            }
        }
        bar.m_142711_(Math.max(0.0F, Math.min(1.0F, percent / 100.0F)));
        bar.m_6456_(title());
    }

    private void closeBar() {
        bar.m_8321_(false);
        bar.m_7706_();
    }
}
