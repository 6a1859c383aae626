/*
 * Defines the whole /rustnode command tree and the handlers its branches run, all gated behind
 * permission level 2. The tree is built bottom-up with Brigadier builders. taskNode and fillNode
 * wire each branch's optional suffixes (in, at, generate, confirm) to one handler through attach
 * or fillOptions, so every spelling of a command reaches the same code with different flags. At
 * execution time levelOf and parseRadius resolve the dimension and centre in a fixed order:
 * explicit arguments first, then the saved reference centre, then the executor. Task handlers
 * validate the input, show a preview unless confirmed, and hand a ChunkTask to the runtime's
 * single task slot.
 */
package com.galbeza.rustnodes.command;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.config.ValidationReport;
import com.galbeza.rustnodes.node.NodeCatalog;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.galbeza.rustnodes.node.NodeLocation;
import com.galbeza.rustnodes.node.NodeRuntime;
import com.galbeza.rustnodes.persistence.NodeSavedData;
import com.galbeza.rustnodes.task.Area;
import com.galbeza.rustnodes.task.ChunkTask;
import com.galbeza.rustnodes.task.ClearTask;
import com.galbeza.rustnodes.task.FillTask;
import com.galbeza.rustnodes.task.PopulationTask;
import com.galbeza.rustnodes.task.PregenerationTask;
import com.galbeza.rustnodes.worldgen.NativeCoverage;
import com.galbeza.rustnodes.worldgen.RetroactivePlacement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Comandos /rustnode. Todos requieren permiso 2.
 *
 * populate|pregenerate|clear operan por chunks porque dependen de que el chunk
 * exista; fill trabaja con bloques porque reparte nodos dentro de un cuboide
 * arbitrario.
 */
public final class RustNodeCommand {
    /**
     * Passed to the root node's requires check, so every subcommand shares this level.
     */
    private static final int PERMISSION = 2;
    /** Limite absoluto de seguridad independiente del max_chunks configurable. */
    private static final int MAX_RADIUS = 1024;
    /**
     * Limit for chunk coordinates in the area form; it equals MAX_BLOCK_COORDINATE divided by 16,
     * matching the >> 4 used to turn blocks into chunks.
     */
    private static final int MAX_COORDINATE = 1_875_000;
    /**
     * Limit for the block coordinates typed after at; they are converted to chunks only in
     * parseRadius.
     */
    private static final int MAX_BLOCK_COORDINATE = 30_000_000;
    /** Limites absolutos de seguridad de fill; max_chunks acota también el cuboide. */
    private static final int MAX_FILL_COUNT = 4096;
    /**
     * Half-edge of the cube in fill radius, in blocks; the resulting cuboid must still pass
     * population.max_chunks in startFill.
     */
    private static final int MAX_FILL_RADIUS = 16384;
    /** Comodin de fill: cada nodo se sortea entre todos los recursos generables. */
    private static final String MIXED = "mixed";
    /**
     * The provider reads the config on each suggestion request, so resources added by /rustnode
     * reload appear without registering the tree again.
     */
    private static final SuggestionProvider<CommandSourceStack> RESOURCE_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82970_(
                    RustNodesConfig.get().resources.keySet(), builder);
    /** Los recursos configurados más el comodín. */
    private static final SuggestionProvider<CommandSourceStack> FILL_RESOURCE_SUGGESTIONS =
            (context, builder) -> {
                // The key set is copied into a new list so that adding the wildcard does not touch
                // the configuration's own map.
                List<String> names = new ArrayList<>(RustNodesConfig.get().resources.keySet());
                names.add(MIXED);
                return SharedSuggestionProvider.m_82970_(names, builder);
            };
    /**
     * The suggested counts are hints only; the count argument accepts any value from 1 to
     * MAX_FILL_COUNT.
     */
    private static final SuggestionProvider<CommandSourceStack> FILL_COUNT_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82967_(
                    new String[] {"5", "10", "25", "50"}, builder);
    private static final SuggestionProvider<CommandSourceStack> FILL_RADIUS_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82967_(
                    new String[] {"16", "32", "64", "128"}, builder);

    /**
     * Chunk-radius hints for the radius forms of populate, pregenerate and clear, bounded by
     * MAX_RADIUS.
     */
    private static final SuggestionProvider<CommandSourceStack> RADIUS_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82967_(
                    new String[] {"4", "8", "16", "32"}, builder);

    /**
     * Selects what control() does to the current task; STATUS only reports and changes nothing.
     */
    private enum Control { PAUSE, RESUME, CANCEL, STATUS }

    /**
     * A dedicated interface instead of java.util.function is needed because reading arguments and
     * validating the area can throw the checked CommandSyntaxException.
     */
    @FunctionalInterface
    private interface AreaParser {
        Area parse(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    @FunctionalInterface
    private interface AreaAction {
        int run(CommandContext<CommandSourceStack> context, Area area,
                boolean confirmed, boolean generate) throws CommandSyntaxException;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private RustNodeCommand() { }

    /**
     * Entry point: the whole tree from build() is registered as a single root literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The requires predicate on the root hides and blocks every child for sources below
        // PERMISSION. Bare /rustnode and /rustnode help both run help. test has two executions:
        // with no argument it passes null and test() picks the first catalog entry. pregenerate
        // uses requiresConfirm=false and allowGenerate=false, populate uses true/true, and clear
        // uses true/false, which decides the suffixes attach adds.
        return Commands.m_82127_("rustnode")
                .requires(source -> source.m_6761_(PERMISSION))
                .executes(RustNodeCommand::help)
                .then(Commands.m_82127_("help").executes(RustNodeCommand::help))
                .then(Commands.m_82127_("status").executes(RustNodeCommand::status))
                .then(Commands.m_82127_("reload").executes(RustNodeCommand::reload))
                .then(Commands.m_82127_("validate").executes(RustNodeCommand::validate))
                .then(Commands.m_82127_("list").executes(RustNodeCommand::list))
                .then(centerNode())
                .then(Commands.m_82127_("test")
                        .executes(context -> test(context, null))
                        .then(Commands.m_82129_("resource", StringArgumentType.word())
                                .suggests(RESOURCE_SUGGESTIONS)
                                .executes(context -> test(context,
                                        StringArgumentType.getString(context, "resource")))))
                .then(taskNode("pregenerate", ChunkTask.Kind.PREGENERATE, false, false,
                        RustNodeCommand::startPregeneration))
                .then(taskNode("populate", ChunkTask.Kind.POPULATE, true, true,
                        RustNodeCommand::startPopulation))
                .then(fillNode())
                .then(taskNode("clear", ChunkTask.Kind.CLEAR, true, false,
                        RustNodeCommand::startClear));
    }

    /**
     * populate|pregenerate|clear: radius y area con todas sus opciones. populate
     * y clear piden confirm si la config lo exige.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> taskNode(String name,
            ChunkTask.Kind kind, boolean requiresConfirm, boolean allowGenerate,
            AreaAction action) {
        // Opcion A: un numero de chunks alrededor del centro de referencia del server
        // (center set). El centro define tambien la dimension por defecto; sin centro,
        // se usa la dimension de quien ejecuta.
        RequiredArgumentBuilder<CommandSourceStack, Integer> radius = Commands.m_82129_(
                "chunks", IntegerArgumentType.integer(0, MAX_RADIUS))
                .suggests(RADIUS_SUGGESTIONS);
        // The bare radius form executes directly, and its at and in branches parse with the same
        // parseRadius. Brigadier's then() builds the child as soon as it is passed in, so each
        // node must be fully configured before it is attached to its parent.
        attach(radius, requiresConfirm, allowGenerate,
                RustNodeCommand::parseRadius, action);
        // withAt is true here, so `in <dimension>` may be followed by `at <x> <z>`. The at branch
        // is also attached directly under the radius.
        radius.then(inClause(requiresConfirm, allowGenerate,
                RustNodeCommand::parseRadius, action, true));
        // at without in keeps the dimension resolution of levelOf: the centre's dimension if a
        // centre is saved, otherwise the executor's.
        radius.then(atClause(requiresConfirm, allowGenerate, action));

        // Opcion B: rectangulo explicito en coordenadas de chunk; no usa el centro.
        RequiredArgumentBuilder<CommandSourceStack, Integer> maxZ =
                coordinate("maxChunkZ", false, 8);
        // Only the last coordinate executes, so all four chunk bounds are always present when
        // parseArea runs. maxZ gets its executions and its in branch before it is chained under
        // minZ, because then() snapshots the child when it is added.
        attach(maxZ, requiresConfirm, allowGenerate, RustNodeCommand::parseArea, action);
        maxZ.then(inClause(requiresConfirm, allowGenerate,
                RustNodeCommand::parseArea, action, false));
        // The chain is built from the last argument back to the first, giving the typed order
        // minChunkX maxChunkX minChunkZ maxChunkZ. The offsets make the suggestions frame the
        // executor's chunk from -8 to +8 on each axis.
        RequiredArgumentBuilder<CommandSourceStack, Integer> minZ =
                coordinate("minChunkZ", false, -8).then(maxZ);
        RequiredArgumentBuilder<CommandSourceStack, Integer> maxX =
                coordinate("maxChunkX", true, 8).then(minZ);
        RequiredArgumentBuilder<CommandSourceStack, Integer> minX =
                coordinate("minChunkX", true, -8).then(maxX);

        // pause, resume, cancel and status all go to control() with this branch's kind. They fail
        // unless the active task has the same kind, so for example populate pause cannot pause a
        // running clear.
        return Commands.m_82127_(name)
                .then(Commands.m_82127_("radius").then(radius))
                .then(Commands.m_82127_("area").then(minX))
                .then(Commands.m_82127_("pause")
                        .executes(context -> control(context, kind, Control.PAUSE)))
                .then(Commands.m_82127_("resume")
                        .executes(context -> control(context, kind, Control.RESUME)))
                .then(Commands.m_82127_("cancel")
                        .executes(context -> control(context, kind, Control.CANCEL)))
                .then(Commands.m_82127_("status")
                        .executes(context -> control(context, kind, Control.STATUS)));
    }

    /**
     * /rustnode fill: como /fill pero relleno MASIVO con nodos. Dos formas: un
     * cuboide por esquinas en BLOQUES, o un radio alrededor del centro de
     * referencia. En ambas se elige recurso o "mixed" y la cantidad de nodos.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> fillNode() {
        // Unlike taskNode, the two corner arguments are in blocks and are not converted to a chunk
        // Area until startFill. Both shapes end in the same fillResource subtree, and startFill
        // tells them apart by whether the integer "radius" is present.
        return Commands.m_82127_("fill")
                // Opcion A: esquinas en bloques, como /fill.
                .then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                                .then(fillResource())))
                // Opcion B: un cubo de radio radius alrededor del centro.
                .then(Commands.m_82127_("radius")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(
                                        0, MAX_FILL_RADIUS))
                                .suggests(FILL_RADIUS_SUGGESTIONS)
                                .then(fillResource())))
                .then(Commands.m_82127_("pause")
                        .executes(context -> control(context, ChunkTask.Kind.FILL,
                                Control.PAUSE)))
                .then(Commands.m_82127_("resume")
                        .executes(context -> control(context, ChunkTask.Kind.FILL,
                                Control.RESUME)))
                .then(Commands.m_82127_("cancel")
                        .executes(context -> control(context, ChunkTask.Kind.FILL,
                                Control.CANCEL)))
                .then(Commands.m_82127_("status")
                        .executes(context -> control(context, ChunkTask.Kind.FILL,
                                Control.STATUS)));
    }

    /** resource/mixed, despues la cantidad y, mas tarde, la dimension. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> fillResource() {
        // count is the first node that can execute: a resource alone is not a complete command.
        RequiredArgumentBuilder<CommandSourceStack, Integer> count = Commands.m_82129_(
                        "count", IntegerArgumentType.integer(1, MAX_FILL_COUNT))
                .suggests(FILL_COUNT_SUGGESTIONS);
        // Executions and the confirm/generate suffixes are added before count is attached
        // anywhere, because then() builds the child at that moment.
        fillOptions(count);
        // Sin in, la dimension es la del centro de referencia (forma radius) o la de
        // quien ejecuta.
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> dimension =
                Commands.m_82129_("dimension", DimensionArgument.m_88805_());
        // The dimension node gets the same suffixes, so `... <count> in <dim> generate confirm`
        // works like the form without in.
        fillOptions(dimension);
        // The argument is named "dimension" as in the task branches, so levelOf reads it the same
        // way.
        count.then(Commands.m_82127_("in").then(dimension));
        return Commands.m_82129_("resource", StringArgumentType.word())
                .suggests(FILL_RESOURCE_SUGGESTIONS)
                .then(count);
    }

    /**
     * Unlike attach, fill always offers confirm and generate. Without confirm, autoConfirm()
     * decides whether the call only previews.
     */
    private static void fillOptions(ArgumentBuilder<CommandSourceStack, ?> node) {
        // autoConfirm() is evaluated on each run, so a reload that changes require_confirmation
        // takes effect at once.
        node.executes(context -> startFill(context, autoConfirm(), false));
        node.then(Commands.m_82127_("confirm")
                .executes(context -> startFill(context, true, false)));
        // generate may be followed by confirm, but not the reverse order, because confirm has no
        // children.
        node.then(Commands.m_82127_("generate")
                .executes(context -> startFill(context, autoConfirm(), true))
                .then(Commands.m_82127_("confirm")
                        .executes(context -> startFill(context, true, true))));
    }

    /** `in <dimension>`: ejecuta la acción en otra dimensión. */
    private static LiteralArgumentBuilder<CommandSourceStack> inClause(
            boolean requiresConfirm, boolean allowGenerate, AreaParser parser,
            AreaAction action, boolean withAt) {
        // The shared "dimension" name is what lets levelOf find an explicit dimension in both the
        // radius and the area forms.
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> dimension =
                Commands.m_82129_("dimension", DimensionArgument.m_88805_());
        attach(dimension, requiresConfirm, allowGenerate, parser, action);
        // at solo se ofrece en la forma radius.
        if (withAt) {
            dimension.then(atClause(requiresConfirm, allowGenerate, action));
        }
        return Commands.m_82127_("in").then(dimension);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> atClause(
            boolean requiresConfirm, boolean allowGenerate, AreaAction action) {
        // z is configured and attached before x.then(z) builds it. Only z executes, so parseRadius
        // always finds both centerX and centerZ when at was typed.
        RequiredArgumentBuilder<CommandSourceStack, Integer> z =
                blockCoordinate("centerZ", false);
        attach(z, requiresConfirm, allowGenerate, RustNodeCommand::parseRadius, action);
        // parseRadius is fixed here, since at only appears in the radius form.
        return Commands.m_82127_("at").then(blockCoordinate("centerX", true).then(z));
    }

    /** Coordenada absoluta con sugerencia desde tu posicion, en bloques. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> blockCoordinate(
            String name, boolean xAxis) {
        // Values stay in blocks. parseRadius shifts them to chunks, so at 100 -17 picks chunk (6,
        // -2).
        return Commands.m_82129_(name, IntegerArgumentType.integer(
                        -MAX_BLOCK_COORDINATE, MAX_BLOCK_COORDINATE))
                .suggests((context, builder) -> {
                    // The suggestion is the executor's current block X or Z, so tab-completion
                    // offers "here" as the centre.
                    BlockPos pos = BlockPos.m_274446_(
                            context.getSource().m_81371_());
                    return SharedSuggestionProvider.m_82970_(
                            List.of(Integer.toString(xAxis ? pos.m_123341_()
                                    : pos.m_123343_())), builder);
                });
    }

    /** Resuelve la dimensión: explícita, del centro fijado, o del ejecutor. */
    private static ServerLevel levelOf(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        try {
            // Brigadier throws IllegalArgumentException when the executed path has no argument
            // with this name, and that is how "no in clause" is detected.
            return DimensionArgument.m_88808_(context, "dimension");
        } catch (IllegalArgumentException notGiven) {
            // Sin dimensión explícita: en las formas que usan el centro, la del centro de
            // referencia y, sin centro, la de quien ejecuta.
            NodeSavedData.Center center = usesCenter(context) ? centerOf(context) : null;
            // With no saved centre, or in forms that ignore it (area, fill from/to, center set),
            // the executor's own level is used.
            if (center == null) {
                return context.getSource().m_81372_();
            }
            // The centre keeps its dimension as a string, so it may no longer parse or may name a
            // level this server lacks.
            ResourceLocation id = ResourceLocation.m_135820_(center.dimension());
            // A null id is treated like a missing level, so both cases end in the same error.
            ServerLevel level = id == null ? null
                    : context.getSource().m_81377_().m_129880_(
                            ResourceKey.m_135785_(Registries.f_256858_, id));
            // The command fails instead of silently using another dimension, so a task never runs
            // somewhere the user did not intend.
            if (level == null) {
                throw fail("El centro de referencia está en la dimensión '" + center.dimension()
                        + "', que no existe en este servidor. Redefínelo con /rustnode center "
                        + "set o bórralo con /rustnode center clear.");
            }
            return level;
        }
    }

    private static boolean hasInt(CommandContext<CommandSourceStack> context, String name) {
        // Probing by reading the argument uses the same missing-argument exception as levelOf.
        // This is the only way the shared handlers tell their grammar paths apart.
        try {
            IntegerArgumentType.getInteger(context, name);
            return true;
        } catch (IllegalArgumentException notGiven) {
            return false;
        }
    }

    /** La forma que usa el centro es radio sin coordenadas explícitas. */
    private static boolean usesCenter(CommandContext<CommandSourceStack> context) {
        // True only for radius forms (populate/pregenerate/clear "chunks", or fill "radius") with
        // no at coordinates. Area and fill from/to therefore never pick up the centre's dimension.
        return !hasInt(context, "centerX") && (hasInt(context, "chunks")
                || hasInt(context, "radius"));
    }

    /** Centro de referencia guardado en el servidor, o null si no se ha fijado. */
    private static NodeSavedData.Center centerOf(
            CommandContext<CommandSourceStack> context) {
        // The centre lives in the server-wide saved data, so it is shared by all players and
        // dimensions.
        return NodeSavedData.get(context.getSource().m_81377_()).getCenter();
    }

    /**
     * Añade la ejecución y, según el comando, los sufijos confirm y generate.
     */
    private static void attach(ArgumentBuilder<CommandSourceStack, ?> builder,
            boolean requiresConfirm, boolean allowGenerate, AreaParser parser,
            AreaAction action) {
        // With confirmation required, the bare call passes autoConfirm(). That is false when
        // require_confirmation is true, so handlers only preview until confirm is typed.
        if (requiresConfirm) {
            builder.executes(context -> action.run(context, parser.parse(context),
                    autoConfirm(), false));
            builder.then(Commands.m_82127_("confirm")
                    .executes(context -> action.run(context, parser.parse(context),
                            true, false)));
        } else {
            // Commands without a confirm step are always treated as confirmed.
            builder.executes(context -> action.run(context, parser.parse(context),
                    true, false));
        }
        // generate has its own confirm, giving the suffix orders "generate" and "generate
        // confirm". parser.parse runs inside each lambda, so area errors surface at execution
        // time, not at registration.
        if (allowGenerate) {
            LiteralArgumentBuilder<CommandSourceStack> generate = Commands.m_82127_("generate")
                    .executes(context -> action.run(context, parser.parse(context),
                            autoConfirm(), true));
            generate.then(Commands.m_82127_("confirm")
                    .executes(context -> action.run(context, parser.parse(context),
                            true, true)));
            builder.then(generate);
        }
    }

    /** Con require_confirmation=false la tarea arranca sin necesidad de escribir confirm. */
    private static boolean autoConfirm() {
        // Read from the live config on every execution rather than cached when the tree is built.
        return !RustNodesConfig.get().require_confirmation;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Integer> coordinate(
            String name, boolean xAxis, int offset) {
        // Chunk coordinates; the suggestion lambda receives the axis and offset so the four
        // arguments can share this builder.
        return Commands.m_82129_(name,
                        IntegerArgumentType.integer(-MAX_COORDINATE, MAX_COORDINATE))
                .suggests((context, builder) -> {
                    BlockPos pos = BlockPos.m_274446_(
                            context.getSource().m_81371_());
                    // An arithmetic shift floors toward negative infinity: block -17 gives chunk
                    // -2 and block 100 gives chunk 6, so with offset 8 the suggestion is 14.
                    int chunk = (xAxis ? pos.m_123341_()
                            : pos.m_123343_()) >> 4;
                    return SharedSuggestionProvider.m_82970_(
                            List.of(Integer.toString(chunk + offset)), builder);
                });
    }

    /**
     * Área cuadrada de un radio de chunks alrededor de at, del centro de referencia
     * o de quien ejecuta.
     */
    private static Area parseRadius(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Every caller reaches this parser only from nodes below the "chunks" argument, so the
        // read cannot miss.
        int radius = IntegerArgumentType.getInteger(context, "chunks");
        int centerX;
        int centerZ;
        // Prioridad: coordenadas explícitas (at), centro fijado (center set) y, por
        // último, la posición de quien ejecuta.
        try {
            // If at was not typed, the first read throws and the fallbacks below are used.
            centerX = IntegerArgumentType.getInteger(context, "centerX");
            centerZ = IntegerArgumentType.getInteger(context, "centerZ");
        } catch (IllegalArgumentException notGiven) {
            // A saved centre wins over the executor's position even when in names another
            // dimension; its X and Z are used as they are.
            NodeSavedData.Center center = centerOf(context);
            if (center != null) {
                centerX = center.x();
                centerZ = center.z();
            } else if (levelOf(context) == context.getSource().m_81372_()) {
                // La posición del ejecutor solo vale en su propia dimensión; en otra se
                // usa el origen.
                BlockPos pos = BlockPos.m_274446_(
                        context.getSource().m_81371_());
                // Identity comparison works because levelOf returns the executor's own level
                // object when no dimension was given.
                centerX = pos.m_123341_();
                centerZ = pos.m_123343_();
            } else {
                // With in naming a level other than the executor's and no saved centre, the area
                // is centred on block (0, 0), i.e. chunk (0, 0).
                centerX = 0;
                centerZ = 0;
            }
        }
        // Centres are shifted from blocks to chunks: radius 4 at block (-17, 100) becomes
        // Area.around(-2, 6, 4).
        return Area.around(centerX >> 4, centerZ >> 4, radius);
    }

    /** area: rectangulo explicito en coordenadas de chunk. */
    private static Area parseArea(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // The constructor takes X bounds and then Z bounds, while the command typed minX maxX minZ
        // maxZ, so the order matches.
        Area area = new Area(
                IntegerArgumentType.getInteger(context, "minChunkX"),
                IntegerArgumentType.getInteger(context, "maxChunkX"),
                IntegerArgumentType.getInteger(context, "minChunkZ"),
                IntegerArgumentType.getInteger(context, "maxChunkZ"));
        // Bounds are not swapped automatically as fill does; an inverted rectangle is rejected.
        if (!area.isValid()) {
            throw fail("El mínimo no puede ser mayor que el máximo en ningún eje.");
        }
        return area;
    }

    /**
     * /rustnode center [set [<pos>] [in <dimension>] | clear]: el centro de referencia
     * del servidor. Solo afectan las formas por radio sin coordenadas explícitas; el
     * modo area y fill desde/hasta no lo usan. Sin indicarlo, set toma tu posición y
     * dimensión actuales.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> centerNode() {
        // Executions on the dimension node still read "pos", which is always present on this path
        // because dimension sits below pos.
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> dimension =
                Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                        .executes(context -> centerSet(context,
                                BlockPosArgument.m_264582_(context, "pos")));
        // The dimension node is fully configured before pos.then(...in...) builds it.
        RequiredArgumentBuilder<CommandSourceStack, Coordinates> pos =
                Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> centerSet(context,
                                BlockPosArgument.m_264582_(context, "pos")))
                        .then(Commands.m_82127_("in").then(dimension));
        // center alone shows, set stores, and clear deletes. set without arguments passes null so
        // centerSet falls back to the executor.
        return Commands.m_82127_("center")
                .executes(RustNodeCommand::centerShow)
                .then(Commands.m_82127_("set")
                        // Sin coordenadas: la posición y la dimensión de quien ejecuta.
                        .executes(context -> centerSet(context, null))
                        .then(pos))
                .then(Commands.m_82127_("clear")
                        .executes(RustNodeCommand::centerClear));
    }

    private static int centerShow(CommandContext<CommandSourceStack> context) {
        // Read-only; the message reports whether radius commands use the centre or the executor's
        // position.
        NodeSavedData.Center center = centerOf(context);
        context.getSource().m_288197_(() -> center == null
                ? Messages.info("Sin centro de referencia: los comandos de radio usan tu "
                + "posición. Fíjalo con /rustnode center set.")
                : Messages.info("Centro de referencia: " + center.dimension() + " "
                + center.x() + " " + center.y() + " " + center.z()
                + ". Lo usan populate|pregenerate|clear radius y fill radius cuando no "
                + "indicas \"at\"."), false);
        return 1;
    }

    private static int centerSet(CommandContext<CommandSourceStack> context, BlockPos given)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // No centre-related arguments are present here, so usesCenter is false: this is the
        // explicit in dimension or the executor's level, never the old centre's.
        ServerLevel level = levelOf(context);
        // Y is stored with the centre; fill radius uses it as the middle of its cube, while the
        // chunk tasks ignore it.
        BlockPos pos = given != null ? given : BlockPos.m_274446_(source.m_81371_());
        // The dimension is stored as its id string; levelOf parses it back and fails if that level
        // disappears.
        NodeSavedData.Center center = new NodeSavedData.Center(
                level.m_46472_().m_135782_().toString(),
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // Replaces any previous centre; there is only one per server.
        NodeSavedData.get(source.m_81377_()).setCenter(center);
        source.m_288197_(() -> Messages.ok("Centro de referencia: " + center.dimension()
                + " " + center.x() + " " + center.y() + " " + center.z() + "."), true);
        return 1;
    }

    private static int centerClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        NodeSavedData data = NodeSavedData.get(source.m_81377_());
        // Clearing when nothing is set is reported as information rather than an error, so the
        // command still returns 1.
        if (data.getCenter() == null) {
            source.m_288197_(() -> Messages.info("No había centro de referencia."), false);
        } else {
            data.setCenter(null);
            source.m_288197_(() -> Messages.ok("Centro de referencia borrado: los comandos "
                    + "de radio vuelven a usar tu posición."), true);
        }
        return 1;
    }

    /**
     * Help is static text, built from fixed lists of Messages.help pairs, one chat line per pair;
     * the command always returns 1.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Messages.info("Comandos (permiso 2):"), false);
        // First group: the diagnostic and config commands.
        for (Component line : List.of(
                Messages.help("/rustnode status", "estado general, tareas y cobertura del worldgen por dimensión"),
                Messages.help("/rustnode validate", "comprueba config.jsonc y designs/ sin aplicarlos"),
                Messages.help("/rustnode reload", "valida y aplica config/rust_nodes/ (con errores no se aplica nada)"),
                Messages.help("/rustnode list", "recursos configurados"),
                Messages.help("/rustnode test [recurso]", "nodo temporal de 60 s frente a ti"))) {
            source.m_288197_(() -> line, false);
        }
        source.m_288197_(() -> Messages.info("¿Cuál uso para poner nodos?"), false);
        for (Component line : List.of(
                Messages.help("populate radius <n> [in <dim>] [at <x> <z>] [generate] [confirm]",
                        "nodos en una zona con la densidad del mundo. Solo chunks existentes; "
                                + "con generate crea también los que falten"),
                Messages.help("fill <desde> <hasta> <recurso|mixed> <cantidad> [in <dim>] [generate] [confirm]",
                        "zona exacta como /fill: reparte N nodos de ese recurso "
                                + "dentro del cuboide (ideal para minería comunitaria)"),
                Messages.help("fill radius <bloques> <recurso|mixed> <cantidad> [in <dim>] [generate] [confirm]",
                        "igual, con un cubo alrededor del centro de referencia"),
                Messages.help("pregenerate radius <n> [in <dim>] [at <x> <z>]",
                        "SOLO crea terreno por lotes; los chunks nuevos reciben nodos del "
                                + "worldgen, los que ya existían no cambian"),
                Messages.help("clear radius <n> [in <dim>] [at <x> <z>] [confirm]",
                        "elimina los nodos de chunks existentes"))) {
            source.m_288197_(() -> line, false);
        }
        source.m_288197_(() -> Messages.info("Centro de referencia:"), false);
        for (Component line : List.of(
                Messages.help("center", "muestra el centro actual"),
                Messages.help("center set [<x y z>] [in <dim>]",
                        "lo fija (sin coordenadas: tu posición y tu dimensión)"),
                Messages.help("center clear", "lo borra"),
                Messages.help("Los comandos de radio lo usan si no indicas \"at\"",
                        "y, sin \"in\", también su dimensión; las formas area y fill <desde> "
                                + "<hasta> no lo usan"))) {
            source.m_288197_(() -> line, false);
        }
        source.m_288197_(() -> Messages.info("Más:"), false);
        for (Component line : List.of(
                Messages.help("<populate|pregenerate|clear> area <x0> <x1> <z0> <z1> [in <dim>]",
                        "ídem con un rectángulo en coordenadas de chunk"),
                Messages.help("<pregenerate|populate|fill|clear> pause|resume|cancel|status",
                        "controla la tarea activa"),
                Messages.help("require_confirmation (config)",
                        "true: populate/fill/clear muestran una vista previa hasta que añades confirm; "
                                + "false: se ejecutan directamente"),
                Messages.help("Siempre disponibles",
                        "los comandos no dependen de generation.enabled ni de generation.chunk_loading_enabled"))) {
            source.m_288197_(() -> line, false);
        }
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Resolved first, so an inactive mod fails before any line is sent.
        NodeRuntime runtime = runtime();
        Settings settings = RustNodesConfig.get();
        ChunkTask task = runtime.tasks().current();
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Messages.info("Nodos cargados: "
                + runtime.service().loadedNodes()
                + " • cooldowns activos: "
                + runtime.service().activeCooldowns()
                + " • recursos: " + RustNodesConfig.catalog().size()), false);
        source.m_288197_(() -> Messages.info("Visuales avanzados: "
                + yesNo(settings.performance.advanced_visuals)
                + " • inyección nativa: " + yesNo(settings.generation.enabled)
                + " • chunks nuevos en caliente: " + yesNo(settings.generation.chunk_loading_enabled)
                + " • confirmación: " + yesNo(settings.require_confirmation)), false);
        // Printed as saved; whether its dimension still exists is only checked when levelOf uses
        // it.
        NodeSavedData.Center center = NodeSavedData.get(source.m_81377_()).getCenter();
        source.m_288197_(() -> Messages.info(center == null
                ? "Centro de referencia: sin definir (los comandos de radio usan tu posición)."
                : "Centro de referencia: " + center.dimension() + " " + center.x() + " "
                + center.y() + " " + center.z()), false);
        // One snapshot is taken so origin, safe mode and design count in the message describe the
        // same loaded configuration.
        RustNodesConfig.Snapshot config = RustNodesConfig.snapshot();
        source.m_288197_(() -> config.safeMode()
                ? Messages.error("Configuración: " + config.origin()
                        + ". Corrige config.jsonc y ejecuta /rustnode reload.")
                : Messages.info("Configuración en uso: " + config.origin()
                        + " • diseños: " + config.designs().size()), false);
        // Diagnostico por dimension con recursos generables: como reciben nodos los
        // chunks nuevos.
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            // Dimensions where no resource can generate are skipped, so only relevant levels get a
            // line.
            String dimension = level.m_46472_().m_135782_().toString();
            // hasGenerable is the same test that populate and fill mixed apply before starting.
            if (!RustNodesConfig.catalog().hasGenerable(dimension)) {
                continue;
            }
            // The line depends on two switches. With native injection off, chunk_loading_enabled
            // alone decides. With it on, NativeCoverage decides, and chunk_loading_enabled is only
            // mentioned as the fallback when native placement does not act.
            boolean loading = settings.generation.chunk_loading_enabled;
            String text;
            if (!settings.generation.enabled) {
                text = loading ? "inyección nativa desactivada → los chunks nuevos se pueblan al "
                        + "cargarse (chunk_loading_enabled)"
                        : "sin generación automática (usa populate o fill)";
            } else {
                // A nullable Boolean with three outcomes: null prints "could not be determined",
                // true means native worldgen is active, false falls through to the chunk_loading
                // text.
                Boolean nativeCovers = NativeCoverage.coversLevel(level);
                text = nativeCovers == null ? "no se pudo determinar"
                        : nativeCovers ? "worldgen nativo ACTIVO"
                        : loading ? "worldgen nativo NO actúa en este generador → colocación en chunks "
                                + "nuevos activa (chunk_loading_enabled)"
                        : "worldgen nativo NO actúa y chunk_loading_enabled está desactivado "
                                + "(usa populate o fill)";
            }
            source.m_288197_(() -> Messages.info("Generación en " + dimension + ": " + text), false);
        }
        // Whatever kind the single current task is, it is shown here; the per-kind status
        // subcommands only match their own kind.
        source.m_288197_(() -> task == null ? Messages.info("Sin tareas activas.")
                : Messages.info("Tarea: " + task.describe()), false);
        return 1;
    }

    /**
     * Valida y aplica config/rust_nodes/. Con errores NO aplica nada: se sigue
     * sirviendo la última configuración válida y solo se avisa.
     */
    private static int reload(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Checked before reloading, so the config is not swapped when the runtime is absent.
        NodeRuntime runtime = runtime();
        CommandSourceStack source = context.getSource();
        // According to the Javadoc, reload only applies the files when the report has no errors;
        // otherwise the previous configuration stays in use.
        ValidationReport report = RustNodesConfig.reload();
        // On errors the issues are printed before the exception, because throwing ends the command
        // and only the exception message would be shown.
        if (report.hasErrors()) {
            sendReport(source, report);
            throw fail("La configuración tiene " + report.errorCount()
                    + " error(es) y NO se aplicó: se sigue usando «"
                    + RustNodesConfig.snapshot().origin()
                    + "». Corrige el archivo y repite /rustnode reload.");
        }
        // Con la configuración ya aplicada, el servicio se refresca.
        runtime.service().reload();
        // Warnings are only echoed when present; a clean reload prints just the summary.
        if (report.warningCount() > 0) {
            sendReport(source, report);
        }
        source.m_288197_(() -> Messages.ok("Configuración aplicada ("
                + RustNodesConfig.catalog().size() + " recursos, "
                + RustNodesConfig.snapshot().designs().size() + " diseños, "
                + report.warningCount() + " avisos). Los cambios en allowed_blocks, "
                + "pesos y y_range afectan a los chunks que se generen o pueblen "
                + "a partir de ahora."), true);
        return 1;
    }

    /** Valida y NUNCA aplica: solo informa. */
    private static int validate(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Runs the same checks as reload without applying, so both report on the same issues.
        ValidationReport report = RustNodesConfig.validate();
        sendReport(source, report);
        if (report.hasErrors()) {
            source.m_288197_(() -> Messages.error("Validación: "
                    + report.errorCount() + " error(es), " + report.warningCount()
                    + " aviso(s). Con errores, /rustnode reload no aplicaría nada."), false);
        } else {
            source.m_288197_(() -> Messages.ok("Validación correcta ("
                    + report.warningCount() + " avisos). Aplícala con /rustnode reload."), false);
        }
        // The return value is the command result: 0 signals failure to callers such as command
        // blocks, without throwing.
        return report.hasErrors() ? 0 : 1;
    }

    // Maximo de incidencias del informe que se muestran en el chat.
    private static final int REPORT_LINES = 12;

    /**
     * Sends up to REPORT_LINES issues, in report order, colouring each by severity.
     */
    private static void sendReport(CommandSourceStack source, ValidationReport report) {
        int shown = 0;
        for (ValidationReport.Issue issue : report.all()) {
            // Post-increment means the check sees 0..11 for the first 12 issues; the 13th triggers
            // the summary. With 20 issues, 12 lines are printed and then "... y 8 más". With
            // exactly 12 issues, no summary appears.
            if (shown++ >= REPORT_LINES) {
                // The count covers every issue past the first 12, errors and warnings together.
                int more = report.all().size() - REPORT_LINES;
                source.m_288197_(() -> Messages.warn("... y " + more
                        + " más; están todos en el log del servidor."), false);
                return;
            }
            source.m_288197_(() -> issue.severity() == ValidationReport.Severity.ERROR
                            ? Messages.error(issue.format())
                            : Messages.warn(issue.format()),
                    false);
        }
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Only entries that made it into the catalog are listed; configured ones that failed to
        // load are counted separately below.
        NodeCatalog catalog = RustNodesConfig.catalog();
        source.m_288197_(() -> Messages.info(
                "Recursos (" + catalog.size() + "):"), false);
        for (NodeDefinition definition : catalog.all()) {
            // An empty dimensions list is shown as "todas" (all).
            String dimensions = definition.dimensions().isEmpty() ? "todas"
                    : String.join(", ", definition.dimensions());
            source.m_288197_(() -> Messages.help(definition.id(),
                    definition.block().m_49954_().getString()
                            + " → " + definition.item().m_41466_().getString()
                            + " • peso " + definition.spawnWeight()
                            + " • cooldown " + definition.cooldownSeconds() + " s"
                            + " • " + dimensions
                            + " • model " + definition.modelId()),
                    false);
        }
        // Los recursos configurados que no entraron en el catalogo son invalidos.
        Map<String, Settings.Resource> configured = RustNodesConfig.get().resources;
        // A size mismatch between config map and catalog is reported as the number of resources
        // dropped.
        if (configured.size() != catalog.size()) {
            source.m_288197_(() -> Messages.warn((configured.size() - catalog.size())
                    + " recurso(s) inválido(s) ignorado(s); revisa el log."), false);
        }
        // The command result is the number of listed resources, so it can be read from command
        // blocks or execute store.
        return catalog.size();
    }

    /**
     * Nodo de prueba temporal frente al jugador.
     */
    private static int test(CommandContext<CommandSourceStack> context, String resource)
            throws CommandSyntaxException {
        // The runtime is checked before the player is looked up, so a missing runtime reports its
        // own error first.
        NodeRuntime runtime = runtime();
        ServerPlayer player = context.getSource().m_81375_();
        String key = resource;
        // Without an argument the first catalog entry is used; its key, not its id, is passed to
        // spawnTestNode.
        if (key == null) {
            // Sin recurso indicado: el primero del catalogo.
            key = RustNodesConfig.catalog().all().stream()
                    .findFirst()
                    .map(NodeDefinition::key)
                    .orElse(null);
            if (key == null) {
                throw fail("No hay recursos válidos configurados.");
            }
        }

        // spawnTestNode signals bad input, such as an unknown key, with IllegalArgumentException;
        // its message is rethrown as a chat error.
        try {
            NodeLocation location = runtime.service().spawnTestNode(player, key);
            BlockPos pos = location.pos();
            context.getSource().m_288197_(() -> Messages.ok("Nodo de prueba '"
                    + location.resource() + "' en " + pos.m_123341_() + ", "
                    + pos.m_123342_() + ", " + pos.m_123343_()
                    + " (desaparece en 60 s)."), false);
            return 1;
        } catch (IllegalArgumentException e) {
            // Converting to a CommandSyntaxException makes Brigadier show the message as a normal
            // command failure.
            throw fail(e.getMessage());
        }
    }

    /**
     * Called first by every task starter (pregenerate, populate, fill, clear). status, validate,
     * reload and control do not call it, so they still work in safe mode.
     */
    private static void requireNormalMode() throws CommandSyntaxException {
        if (RustNodesConfig.snapshot().safeMode()) {
            throw fail("MODO SEGURO: config.jsonc es inválido y no hay copia válida."
                    + " Las tareas están bloqueadas hasta que corrijas el archivo y ejecutes"
                    + " /rustnode reload (usa /rustnode validate para ver los errores).");
        }
    }

    /**
     * pregenerate: crea por lotes los chunks que falten; los que ya existen no cambian.
     */
    private static int startPregeneration(CommandContext<CommandSourceStack> context,
            Area area, boolean confirmed, boolean generate) throws CommandSyntaxException {
        // The safe-mode check runs before reading settings, so tasks never start from a rejected
        // config.
        requireNormalMode();
        Settings settings = RustNodesConfig.get();
        // pregenerate is bounded by tasks.max_chunks, like clear, while populate and fill use
        // population.max_chunks.
        checkSize(area, settings.tasks.max_chunks, "tasks.max_chunks");
        CommandSourceStack source = context.getSource();
        ServerLevel level = levelOf(context);
        Settings.Population population = settings.population;
        // The feature is built from the population parameters and passed to the task, which places
        // nodes with it in newly created chunks when native injection does not act.
        PlacedFeature feature =
                RetroactivePlacement.create(level, population.min_y, population.max_y,
                        population.attempts_per_chunk);
        // start() rejects the task if another one is already running; confirmed and generate are
        // not read by this handler.
        start(source, new PregenerationTask(source, level, area, runtime().service(), feature));
        source.m_288197_(() -> Messages.ok("Pregeneración iniciada en "
                + level.m_46472_().m_135782_() + ": " + area.chunkCount()
                + " chunks " + area + ". Progreso en la BossBar."), true);
        source.m_288197_(() -> Messages.info("Crea los chunks que falten; los nuevos reciben nodos "
                + "de la inyección nativa o, si esta no actúa (generation.enabled=false o sin "
                + "cobertura), de la colocación bajo demanda (parámetros de population). Los chunks "
                + "que ya existían no cambian: para ellos usa populate."), false);
        return 1;
    }

    /**
     * Poblado retroactivo: coloca nodos en chunks YA existentes con los parámetros
     * de population. Sin generate no crea chunks nuevos; con generate crea también
     * los que falten.
     */
    private static int startPopulation(CommandContext<CommandSourceStack> context,
            Area area, boolean confirmed, boolean generate) throws CommandSyntaxException {
        // Checks run from cheapest to most specific: safe mode, blocked dimension, any generable
        // resource, size, and finally building the feature.
        requireNormalMode();
        Settings settings = RustNodesConfig.get();
        Settings.Population population = settings.population;
        CommandSourceStack source = context.getSource();
        ServerLevel level = levelOf(context);
        String dimension = level.m_46472_().m_135782_().toString();
        // population.disabled_dimensions blocks populate and fill in the dimension, but not
        // pregenerate or clear.
        if (population.isDimensionDisabled(dimension)) {
            throw fail("populate está bloqueado en " + dimension
                    + " (population.disabled_dimensions).");
        }
        // Without a generable resource here, the task would visit chunks and place nothing, so it
        // is refused up front.
        if (!RustNodesConfig.catalog().hasGenerable(dimension)) {
            throw fail("Ningún recurso con spawn_weight > 0 y allowed_blocks puede generarse en "
                    + dimension + ".");
        }
        // The size check comes before the preview, so an oversized area fails even without
        // confirm.
        checkSize(area, population.max_chunks, "population.max_chunks");
        PlacedFeature feature =
                RetroactivePlacement.create(level, population.min_y, population.max_y,
                        population.attempts_per_chunk);
        // A null feature means the placement could not be built; the message names the two checks
        // that could not be satisfied.
        if (feature == null) {
            throw fail("No se encontró el ConfiguredFeature rust_nodes:resource_node ni un rango Y "
                    + "válido. ¿Está activo el datapack del mod?");
        }
        String scope = generate
                ? "chunks existentes (población retroactiva) y los que falten (se crean con el worldgen)"
                : "solo chunks ya existentes; los que no existen se omiten (añade «generate» para crearlos)";
        // Without confirm, only the preview is sent and the command still succeeds. Running the
        // same command with confirm starts it.
        if (!confirmed) {
            source.m_288197_(() -> Messages.warn("Vista previa: populate procesaría hasta "
                    + area.chunkCount() + " chunks " + area + " en " + dimension + " (" + scope
                    + "; Y " + population.min_y + ".." + population.max_y
                    + "). Añade «confirm» al final del comando para ejecutarlo (o pon "
                    + "require_confirmation=false en la config)."), false);
            return 1;
        }
        // generate is passed through, so the task decides per chunk whether to create missing ones
        // or skip them.
        start(source, new PopulationTask(source, level, area, runtime().service(), feature,
                population, generate));
        source.m_288197_(() -> Messages.ok("Populate iniciado en " + dimension
                + ": hasta " + area.chunkCount() + " chunks ("
                + (generate ? "se crearán los que falten" : "no se generarán chunks nuevos")
                + ")."), true);
        return 1;
    }

    /**
     * fill: reparte hasta count nodos dentro de un cuboide de bloques, dado por
     * esquinas o como cubo alrededor del centro de referencia. El cuboide se recorta
     * a la altura del mundo.
     */
    private static int startFill(CommandContext<CommandSourceStack> context, boolean confirmed,
            boolean generate) throws CommandSyntaxException {
        // The same safe-mode gate as the chunk tasks, before any argument is read.
        requireNormalMode();
        Settings.Population population = RustNodesConfig.get().population;
        CommandSourceStack source = context.getSource();
        ServerLevel level = levelOf(context);
        String dimension = level.m_46472_().m_135782_().toString();
        // fill has no generable-resource check for a fixed resource; that case is checked per
        // resource below instead.
        if (population.isDimensionDisabled(dimension)) {
            throw fail("fill está bloqueado en " + dimension + " (population.disabled_dimensions).");
        }

        // Esquinas del cuboide; la forma radius parte del centro de referencia o,
        // sin él, de la posición de quien ejecuta.
        BlockPos first;
        BlockPos second;
        // Only the radius form has an integer named "radius", so its presence picks the shape.
        if (hasInt(context, "radius")) {
            int radius = IntegerArgumentType.getInteger(context, "radius");
            NodeSavedData.Center center = centerOf(context);
            // The saved centre's X, Y and Z are used even if its dimension differs from the target
            // level; without a centre, the executor's block position is used.
            BlockPos middle = center != null
                    ? new BlockPos(center.x(), center.y(), center.z())
                    : BlockPos.m_274446_(source.m_81371_());
            // The cube spans middle ± radius on all three axes: radius 16 around (0, 64, 0) gives
            // corners (-16, 48, -16) and (16, 80, 16), i.e. 33×33×33 = 35937 blocks before Y
            // clamping.
            first = middle.m_7918_(-radius, -radius, -radius);
            second = middle.m_7918_(radius, radius, radius);
        } else {
            // Corners may be given in any order; they are sorted per axis below.
            first = BlockPosArgument.m_264582_(context, "from");
            second = BlockPosArgument.m_264582_(context, "to");
        }
        // Recorta el cuboide a la altura disponible de esta dimensión.
        int minY = Math.max(level.m_141937_(), Math.min(first.m_123342_(), second.m_123342_()));
        // Y is clamped to the level's lower bound and to its upper bound minus one. In a level
        // spanning -64..319, corners at Y -100 and -80 give minY -64 and maxY -80, which is
        // rejected below.
        int maxY = Math.min(level.m_151558_() - 1, Math.max(first.m_123342_(), second.m_123342_()));
        // The cuboid lies entirely above or below the buildable range.
        if (minY > maxY) {
            throw fail("El cuboide queda fuera de la altura del mundo ("
                    + level.m_141937_() + ".." + (level.m_151558_() - 1) + ").");
        }
        // Min and max are taken per axis, so `fill 10 70 -5 -3 60 4` becomes [-3 60 -5] → [10 70
        // 4].
        BlockPos min = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()),
                minY, Math.min(first.m_123343_(), second.m_123343_()));
        BlockPos max = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()),
                maxY, Math.max(first.m_123343_(), second.m_123343_()));

        // The block cuboid is turned into the chunks it touches, so the same max_chunks limit as
        // populate applies.
        Area area = FillTask.areaOf(min, max);
        checkSize(area, population.max_chunks, "population.max_chunks");

        // The key is checked here, not by the argument type, so typos give a specific error.
        String key = StringArgumentType.getString(context, "resource");
        int count = IntegerArgumentType.getInteger(context, "count");
        // Bloques sobre los que pueden nacer los nodos, para la vista previa.
        NodeCatalog catalog = RustNodesConfig.catalog();
        NodeDefinition fixed = null;
        String allowed;
        // Only the mixed wildcard needs some generable resource in the dimension; a null fixed is
        // how mixed is passed to FillTask.
        if (MIXED.equals(key)) {
            if (!catalog.hasGenerable(dimension)) {
                throw fail("Ningún recurso con spawn_weight > 0 y allowed_blocks puede generarse en "
                        + dimension + ".");
            }
            allowed = "según el recurso sorteado en cada altura (spawn_weight, y_range y allowed_blocks)";
        } else {
            // A fixed resource must exist, be allowed in the dimension and have usable
            // allowed_blocks, or there would be nowhere to place it.
            fixed = catalog.get(key);
            if (fixed == null) {
                throw fail("Recurso desconocido: '" + key + "'. Usa /rustnode list, o «" + MIXED
                        + "» para mezclarlos.");
            }
            if (!fixed.allowsDimension(dimension)) {
                throw fail("El recurso '" + key + "' no está permitido en " + dimension
                        + " (campo dimensions).");
            }
            if (!fixed.hasGenerationTargets()) {
                throw fail("El recurso '" + key + "' no tiene allowed_blocks válidos: no hay dónde colocarlo.");
            }
            Settings.Resource configured = RustNodesConfig.get().resources.get(key);
            // Preview text only: the raw allowed_blocks from the config, or "?" if the key is
            // absent from the config map.
            allowed = configured == null ? "?" : String.join(", ", configured.allowed_blocks);
        }

        // X and Z spans are widened to long so the product cannot overflow int: a span of
        // 60,000,001 blocks on one axis alone times 384 already exceeds it.
        long volume = ((long) max.m_123341_() - min.m_123341_() + 1)
                * (max.m_123342_() - min.m_123342_() + 1)
                * ((long) max.m_123343_() - min.m_123343_() + 1);
        String box = "[" + min.m_123341_() + " " + min.m_123342_() + " " + min.m_123343_()
                + "] → [" + max.m_123341_() + " " + max.m_123342_() + " " + max.m_123343_() + "]";
        // The count is an upper bound; the task reports how many were actually placed when it
        // finishes.
        String what = count + " nodos de " + key;
        // As in populate, the preview returns success without starting anything; confirm (or
        // require_confirmation=false) is needed to run it.
        if (!confirmed) {
            source.m_288197_(() -> Messages.warn("Vista previa: fill repartiría hasta " + what
                    + " en " + box + " de " + dimension + " (" + volume
                    + " bloques, " + area.chunkCount() + " chunks). Solo nacen sobre: " + allowed
                    + ". " + (generate ? "Los chunks que falten se crearán."
                    : "Los chunks que no existan se omiten (añade «generate»).")
                    + " Añade «confirm» para ejecutarlo."), false);
            return 1;
        }
        // The task receives the clamped, sorted corners rather than the chunk Area; the Area was
        // only used for the size limit and the preview.
        start(source, new FillTask(source, level, min, max, fixed, count, generate,
                runtime().service()));
        source.m_288197_(() -> Messages.ok("Fill iniciado en " + dimension + ": hasta " + what
                + " en " + box + ". Progreso en la BossBar; al terminar se informa de cuántos "
                + "se pudieron colocar."), true);
        return 1;
    }

    /**
     * clear: elimina los nodos, su estado y sus entidades en los chunks del área.
     */
    private static int startClear(CommandContext<CommandSourceStack> context,
            Area area, boolean confirmed, boolean generate) throws CommandSyntaxException {
        // There are no dimension or resource checks, since clearing is meaningful even where
        // nothing can generate.
        requireNormalMode();
        // clear shares tasks.max_chunks with pregenerate.
        checkSize(area, RustNodesConfig.get().tasks.max_chunks, "tasks.max_chunks");
        CommandSourceStack source = context.getSource();
        ServerLevel level = levelOf(context);
        String dimension = level.m_46472_().m_135782_().toString();
        // Clear always comes from taskNode with requiresConfirm=true, so this preview appears
        // unless confirm was typed or require_confirmation is false.
        if (!confirmed) {
            source.m_288197_(() -> Messages.warn("Vista previa: clear eliminaría los nodos, su "
                    + "estado y sus entidades en hasta " + area.chunkCount() + " chunks " + area
                    + " de " + dimension + ". Añade «confirm» para ejecutarlo."), false);
            return 1;
        }
        start(source, new ClearTask(source, level, area, runtime().service()));
        source.m_288197_(() -> Messages.ok("Limpieza iniciada en " + dimension + ": hasta "
                + area.chunkCount() + " chunks."), true);
        return 1;
    }

    /**
     * Acts only on the runtime's current task. There is at most one, so the kind filter keeps each
     * subcommand from touching a task of another kind.
     */
    private static int control(CommandContext<CommandSourceStack> context,
            ChunkTask.Kind kind, Control control) throws CommandSyntaxException {
        ChunkTask task = runtime().tasks().current();
        // No task at all and a task of a different kind give the same error.
        if (task == null || task.kind() != kind) {
            throw fail("No hay una tarea de " + kind.label() + " activa.");
        }
        CommandSourceStack source = context.getSource();
        // Pause and resume check the current state first, so repeating either one fails instead of
        // silently doing nothing.
        switch (control) {
            case PAUSE -> {
                if (task.isPaused()) {
                    throw fail("La tarea ya está pausada.");
                }
                task.pause();
                source.m_288197_(() -> Messages.ok("Tarea pausada."), true);
            }
            case RESUME -> {
                if (!task.isPaused()) {
                    throw fail("La tarea no está pausada.");
                }
                task.resume();
                source.m_288197_(() -> Messages.ok("Tarea reanudada."), true);
            }
            // Cancel has no state check and works on running or paused tasks alike.
            case CANCEL -> {
                task.cancel();
                source.m_288197_(() -> Messages.ok("Tarea cancelada de forma segura."), true);
            }
            case STATUS -> source.m_288197_(() -> Messages.info(task.describe()), false);
        }
        return 1;
    }

    /** Arranca la tarea; solo puede haber una activa. */
    private static void start(CommandSourceStack source, ChunkTask task)
            throws CommandSyntaxException {
        // The runtime's task manager enforces the single-task rule; an IllegalStateException means
        // another task already holds the slot.
        try {
            runtime().tasks().start(task);
        } catch (IllegalStateException e) {
            // La tarea no llegó a arrancar: se cancela antes de informar.
            task.cancel();
            // The rejected task is cancelled before the error is raised, and the manager's message
            // is extended with the hint to cancel the running one.
            throw fail(e.getMessage() + " Cancélala antes de iniciar otra.");
        }
    }

    /**
     * Shared size guard; configKey only names the limit in the error message.
     */
    private static void checkSize(Area area, int limit, String configKey)
            throws CommandSyntaxException {
        // The comparison is strict, so an area exactly at the limit is accepted: with max_chunks
        // 1089, a radius-16 area of 33×33 chunks still passes.
        if (area.chunkCount() > limit) {
            throw fail("El área tiene " + area.chunkCount()
                    + " chunks y el límite es " + limit + " (" + configKey + "). "
                    + "Reduce el área o sube el límite en config.jsonc.");
        }
    }

    /**
     * NodeRuntime.get() returning null is turned into a command error, so every caller can use the
     * result without a null check.
     */
    private static NodeRuntime runtime() throws CommandSyntaxException {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null) {
            throw fail("Rust Nodes no está activo en este servidor.");
        }
        return runtime;
    }

    /**
     * It returns rather than throws, so call sites write `throw fail(...)` and the compiler sees
     * that the path ends there.
     */
    private static CommandSyntaxException fail(String message) {
        return new SimpleCommandExceptionType(Messages.error(message)).create();
    }

    /**
     * Used by status to render the config booleans in the chat language.
     */
    private static String yesNo(boolean value) {
        return value ? "sí" : "no";
    }
}
