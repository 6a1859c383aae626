package com.galbeza.rustnodes.task;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.node.NodeCatalog;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.galbeza.rustnodes.node.NodeService;
import com.galbeza.rustnodes.node.NodeShape;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Reparte {@code count} nodos aleatorios por el cuadro dado, sobre los
 * bloques que admite {@link NodeDefinition#canReplace}.
 *
 * <p>El reparto de intentos por chunk (cuántos nodos caen en cada uno) se
 * decide una vez, con una semilla propia de la tarea, al crearla: pausar y
 * reanudar no altera el resultado. Si algún chunk no existe y "generar mundo"
 * está activo, al generarse se rellena solo con su cupo; así el total colocado
 * suele acabar cerca de lo pedido (no es exacto: parte de los intentos se
 * pierde en bloques que no se pueden reemplazar).</p>
 */
public final class FillTask extends ChunkTask {

    private static final int ATTEMPTS_PER_NODE = 64;

    private final NodeService service;
    private final BlockPos min;
    private final BlockPos max;
    private final NodeDefinition fixed;
    private final String dimension;
    private final int requested;
    private final long seed;
    private final Map<Long, Integer> quotas = new HashMap<>();
    private long placed;

    /** Área de chunks a partir del cuadro de bloques. */
    public static Area areaOf(BlockPos min, BlockPos max) {
        // The shift by 4 divides by 16 rounding down, so negative coordinates stay correct: block
        // -1 falls in chunk -1.
        return new Area(min.m_123341_() >> 4, max.m_123341_() >> 4, min.m_123343_() >> 4, max.m_123343_() >> 4);
    }

    /**
     * @param fixed    nodo forzado, o {@code null} para elegir por pesos según
     *                 dimensión y altura
     * @param genMissing generar los chunks sin datos (y colocar allí su parte)
     */
    public FillTask(CommandSourceStack source, ServerLevel level,
                    BlockPos min, BlockPos max, NodeDefinition fixed, int count,
                    boolean genMissing, NodeService service) {
        super(Kind.FILL, source, level, areaOf(min, max),
                genMissing ? Missing.GENERATE_TRACKED : Missing.SKIP, true);
        this.service = service;
        this.min = min;
        this.max = max;
        this.fixed = fixed;
        this.dimension = level.m_46472_().m_135782_().toString();
        this.requested = count;

        RandomSource random = RandomSource.m_216327_();
        this.seed = random.m_188505_();
        // Each requested node picks a random column in the box and adds one to that chunk's quota.
        // The shared catalog stays untouched, so a chunk's quota is fixed once the task is
        // created.
        for (int i = 0; i < count; i++) {
            int x = Mth.m_216287_(random, min.m_123341_(), max.m_123341_());
            int z = Mth.m_216287_(random, min.m_123343_(), max.m_123343_());
            quotas.merge(ChunkPos.m_45589_(x >> 4, z >> 4), 1, Integer::sum);
        }
    }

    @Override
    protected boolean process(LevelChunk chunk) {
        int quota = quotas.getOrDefault(chunk.m_7697_().m_45588_(), 0);
        if (quota <= 0) {
            return false;
        }
        // Columnas válidas del chunk: dentro del cuadro y con el margen del
        // radio de brazo del nodo respecto a los bordes del chunk.
        int chunkX = chunk.m_7697_().f_45578_;
        int chunkZ = chunk.m_7697_().f_45579_;
        int margin = NodeShape.armRadius(RustNodesConfig.get());
        // The margin keeps the arm radius inside the chunk being edited; with a margin of 2 the
        // columns run from 2 to 13 of the chunk.
        int minX = Math.max(min.m_123341_(), (chunkX << 4) + margin);
        int maxX = Math.min(max.m_123341_(), (chunkX << 4) + 15 - margin);
        int minZ = Math.max(min.m_123343_(), (chunkZ << 4) + margin);
        int maxZ = Math.min(max.m_123343_(), (chunkZ << 4) + 15 - margin);
        // A box narrower than the margin leaves this chunk with no valid column, so its quota is
        // lost.
        if (minX > maxX || minZ > maxZ) {
            return false;
        }

        NodeCatalog catalog = RustNodesConfig.catalog();
        // The random source is derived from the task seed and the chunk key, so the same chunk
        // always repeats the same sequence of attempts.
        RandomSource random = RandomSource.m_216335_(seed ^ chunk.m_7697_().m_45588_() * 0x9E3779B97F4A7C15L);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int done = 0;
        // The attempt limit bounds the loop even if nothing can be replaced; for a quota of 2 it
        // is 2*64+32 = 160.
        int attempts = quota * ATTEMPTS_PER_NODE + 32;
        while (done < quota && attempts-- > 0) {
            int x = Mth.m_216287_(random, minX, maxX);
            int y = Mth.m_216287_(random, min.m_123342_(), max.m_123342_());
            int z = Mth.m_216287_(random, minZ, maxZ);
            cursor.m_122178_(x, y, z);

            NodeDefinition definition = fixed != null
                    ? fixed
                    : catalog.pick(dimension, y, random);
            // A pick with no definition for this dimension and height still uses up the attempt.
            if (definition == null) {
                continue;
            }
            BlockState ground = chunk.m_8055_(cursor);
            if (!definition.canReplace(ground, random)) {
                continue; // el intento se gasta
            }
            if (service.placeNode(level, cursor.m_7949_(), definition)) {
                done++;
            }
        }
        if (done <= 0) {
            return false;
        }
        placed += done;
        chunk.m_8092_(true);
        return true;
    }

    @Override
    protected String detail() {
        return " • nodos " + placed + "/" + requested;
    }
}
