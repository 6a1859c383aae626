package com.galbeza.rustnodes.config;

import com.galbeza.rustnodes.node.NodeCatalog;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Carga y vigila {@code config/rust_nodes/config.jsonc}: JSON estricto con comentarios {@code //}.
 *
 * <p>Contrato anti-pérdida de configuración de esta clase:
 * <ul>
 *   <li>El archivo {@code config.jsonc} nunca se sobrescribe; la plantilla comentada vive en
 *       {@code config.example.jsonc}.</li>
 *   <li>Antes de aplicar nada se validan TODOS los campos ({@link ConfigValidator}). Con errores se
 *       conserva la configuración en uso, y al arrancar se usa la última configuración válida.</li>
 *   <li>Nunca se borran nodos existentes por un error de configuración.</li>
 * </ul>
 *
 * <p>Las lecturas de {@link #get()} y {@link #catalog()} devuelven siempre la instantánea completa
 * y coherente vigente en ese momento.
 */
public final class RustNodesConfig {

    /**
     * One logger for the whole class; every message carries the "[Rust Nodes]" prefix by hand, so
     * keep it when adding new log lines.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Root folder of all files this class reads or writes, resolved once under Forge's config
     * directory when the class is first initialised.
     */
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("rust_nodes");
    /**
     * Path of the main file; load() creates it only if absent and no code here ever writes to it
     * afterwards.
     */
    private static final Path FILE = DIRECTORY.resolve("config.jsonc");
    /**
     * Copy of the last bundle that passed validation, with the same layout as the main folder
     * (config.jsonc plus designs/), so readBundle can read it unchanged.
     */
    private static final Path BACKUP = DIRECTORY.resolve("backup").resolve("last_good");
    /**
     * Cap on the number of issues log() prints per report; the rest are summarised in a single
     * line that points to /rustnode validate.
     */
    private static final int MAX_LOGGED = 40;

    /** Instantánea inmutable y coherente de toda la configuración vigente. */
    public static final class Snapshot {

        private final Settings settings;
        private final Map<String, Settings.Design> designs;
        /**
         * True only for the snapshot built when neither the disk files nor the backup could be
         * validated.
         */
        private final boolean safeMode;
        /**
         * False only for the initial placeholder snapshot; reload() uses it to tell startup (fall
         * back to the backup) from a later failed reload (keep the current config).
         */
        private final boolean applied;
        /**
         * Free text shown to admins; every failing reload logs it so they know which config is
         * still in force.
         */
        private final String origin;
        // Se construye bajo demanda si la instantánea no trae catálogo.
        private volatile NodeCatalog catalog;

        /**
         * Private, so the only snapshots are the ones built here. Both callers pass an
         * unmodifiable designs map (Map.of or Map.copyOf), and catalog may be null to defer
         * building it.
         */
        private Snapshot(Settings settings, NodeCatalog catalog, Map<String, Settings.Design> designs,
                         boolean safeMode, boolean applied, String origin) {
            this.settings = settings;
            this.catalog = catalog;
            this.designs = designs;
            this.safeMode = safeMode;
            this.applied = applied;
            this.origin = origin;
        }

        /**
         * Used for the startup placeholder and for safe mode. Passing safeMode as the applied flag
         * marks the placeholder (false, false) as not applied and safe mode (true, true) as
         * applied. A later failed reload therefore stays in safe mode instead of retrying the
         * backup.
         */
        static Snapshot defaults(boolean safeMode, String origin) {
            return new Snapshot(Settings.defaults(), null, Map.of(), safeMode, safeMode, origin);
        }

        public Settings settings() {
            return settings;
        }

        /**
         * Double-checked lazy build. The volatile read skips the lock once a catalog exists, and
         * the second read inside the lock stops two threads from both building one. Snapshots from
         * reload() already carry a catalog; only default or safe-mode snapshots reach
         * NodeCatalog.build here.
         */
        public NodeCatalog catalog() {
            NodeCatalog result = catalog;
            if (result == null) {
                synchronized (this) {
                    result = catalog;
                    if (result == null) {
                        result = NodeCatalog.build(settings);
                        catalog = result;
                    }
                }
            }
            return result;
        }

        /** Dise\u00f1o fantasma con ese nombre, o null. Los nodos sin {@code design} buscan el suyo por clave. */
        public Settings.Design design(String name) {
            // The null check matters because the designs map is a Map.of/Map.copyOf map, whose
            // get(null) throws NullPointerException rather than returning null.
            return name == null ? null : designs.get(name);
        }

        /** Dise\u00f1o que usar\u00eda este nodo: el de su {@code design} o, si no lo tiene, el de su propia clave. */
        public Settings.Design designFor(NodeDefinition definition) {
            // A node with no design of its own looks up its key, so a resource "iron" with no
            // "design" picks up designs/iron.jsonc by name alone. A node with design "rock" uses
            // designs/rock.jsonc instead of its key.
            return designs.get(definition.design() != null ? definition.design() : definition.key());
        }

        /**
         * Returns the unmodifiable map held by the snapshot; callers cannot add or remove designs
         * through it.
         */
        public Map<String, Settings.Design> designs() {
            return designs;
        }

        /** {@code true} si NINGUNA configuración pudo cargarse y hay que usar valores por defecto. */
        public boolean safeMode() {
            return safeMode;
        }

        /** Si la instantánea se aplicó tras una carga (incluido el modo seguro); los valores iniciales no. */
        public boolean applied() {
            return applied;
        }

        /** Descripción corta del origen de los valores (para {@code /rustnode status} y el arranque). */
        public String origin() {
            return origin;
        }
    }

    /**
     * Placeholder until the first reload(). It is not applied, so a failing first reload goes to
     * the backup instead of keeping these defaults. Only synchronized reload() replaces it;
     * volatile lets other threads see each replacement as a whole object.
     */
    private static volatile Snapshot snapshot = Snapshot.defaults(false, "valores por defecto (aún sin validar)");

    private RustNodesConfig() {
    }

    /** La instantánea completa vigente. Capturarla una vez garantiza lecturas mutuamente coherentes. */
    public static Snapshot snapshot() {
        // Capturing this once keeps settings, catalog and designs from the same load. get() and
        // catalog() each read the field separately, so a pair of those calls can span a reload.
        return snapshot;
    }

    public static Settings get() {
        // Reads the volatile field on each call; code needing several values from one load should
        // hold a snapshot() instead.
        return snapshot.settings();
    }

    public static NodeCatalog catalog() {
        // May build the catalog lazily on first use when the current snapshot is a default or
        // safe-mode one.
        return snapshot.catalog();
    }

    public static Path file() {
        // Only the main file; design files and the backup are resolved from DIRECTORY elsewhere.
        return FILE;
    }

    /** Prepara la carpeta de configuración y crea el JSONC por defecto la primera vez. No lee ni valida nada. */
    public static void load() {
        try {
            // createDirectories also creates rust_nodes itself and does nothing if both folders
            // already exist, so calling load() repeatedly is harmless.
            Files.createDirectories(DIRECTORY.resolve("designs"));
            // The notExists check plus CREATE_NEW ensure an existing file is never replaced. If
            // the file appears between the check and the write, CREATE_NEW throws an IOException,
            // which the catch below only logs.
            if (Files.notExists(FILE)) {
                Files.writeString(FILE, DEFAULT_CONFIG_JSONC, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
                LOGGER.info("[Rust Nodes] Configuraci\u00f3n creada en {}", FILE);
                // Only a warning on first creation; config.json is never read by this class, so
                // values in it have no effect until copied by hand.
                if (Files.exists(DIRECTORY.resolve("config.json"))) {
                    LOGGER.warn("[Rust Nodes] Se detect\u00f3 un config.json de una versi\u00f3n anterior. El formato cambi\u00f3 en 2.0: revisa config.jsonc y migra tus valores manualmente; config.json ya no se lee.");
                }
            }
            // Runs on every load, not only the first, and receives the config folder.
            ConfigExamples.install(DIRECTORY);
        } catch (IOException exception) {
            // Failure here is only logged: no snapshot is changed, and the next reload() reports
            // any file it cannot read.
            LOGGER.error("[Rust Nodes] No se pudieron preparar los archivos de {}.", DIRECTORY, exception);
        }
    }

    /** Conjunto crudo de textos leídos del disco (principal + designs). */
    private record Bundle(String main, Map<String, String> designs) {
    }

    /** Configuración validada y construida a partir de un bundle. */
    private record Built(Settings settings, NodeCatalog catalog, Map<String, Settings.Design> designs) {
    }

    /**
     * Relee y valida todo el conjunto de archivos. Si no hay errores, publica la nueva instantánea
     * (reemplazo atómico), copia el conjunto como última configuración válida y regenera
     * {@code node_ids.txt}. Con errores, no aplica nada: se conserva la configuración en uso o, al
     * arrancar, la última válida.
     */
    public static synchronized ValidationReport reload() {
        // A fresh report per call, so issues from earlier reloads never leak into this result.
        ValidationReport report = new ValidationReport();
        // Returns null when config.jsonc cannot be read; build() then returns null as well and the
        // failure path runs.
        Bundle bundle = readBundle(DIRECTORY, report);
        // Non-null only when the shared report has no errors at all, including read errors
        // recorded by readBundle.
        Built built = build(bundle, report);
        if (built != null) {
            // Map.copyOf gives the snapshot its own unmodifiable designs map, detached from the
            // LinkedHashMap that build() filled. Assigning the whole object in one volatile write
            // means readers see either the old config or the new one, never a mix.
            snapshot = new Snapshot(built.settings(), built.catalog(), Map.copyOf(built.designs()),
                    false, true, "config.jsonc");
            // Runs after publishing, so a failed backup write (only logged) cannot undo the config
            // that was just applied.
            persistLastGood(bundle);
            // Receives the same catalog and designs that were just published.
            ConfigExamples.writeNodeIds(DIRECTORY, built.catalog(), built.designs());
            // Warnings are still logged on success; only errors block applying.
            log(report);
            LOGGER.info("[Rust Nodes] Configuraci\u00f3n cargada: {} recursos, {} dise\u00f1os, {} avisos.",
                    built.catalog().size(), built.designs().size(), report.warningCount());
            return report;
        }
        // On failure the disk report is logged before any fallback, so admins always see what is
        // wrong with config.jsonc itself.
        log(report);
        // Example: at startup the placeholder has applied == false, so control continues to the
        // backup. After any earlier reload() that published a snapshot, including safe mode,
        // applied is true and the running config is kept unchanged.
        if (snapshot.applied()) {
            LOGGER.error("[Rust Nodes] La configuraci\u00f3n del disco tiene {} error(es) y NO se aplica. Se sigue usando: {}.",
                    report.errorCount(), snapshot.origin());
            return report;
        }
        // A separate report keeps backup problems out of the report returned to the caller, which
        // always describes the files in the config folder.
        ValidationReport backupReport = new ValidationReport();
        // The backup goes through the full build() path, including the registry checks. A backup
        // naming a block or item that no longer exists is therefore rejected too, and the code
        // falls through to safe mode.
        Built backup = Files.isDirectory(BACKUP) ? build(readBundle(BACKUP, backupReport), backupReport) : null;
        if (backup != null) {
            // The backup is not copied back over config.jsonc; the invalid file stays untouched
            // for the admin to fix.
            snapshot = new Snapshot(backup.settings(), backup.catalog(), Map.copyOf(backup.designs()),
                    false, true, "\u00faltima configuraci\u00f3n v\u00e1lida (backup/last_good)");
            LOGGER.error("[Rust Nodes] config.jsonc es inv\u00e1lido. Se usa la \u00daLTIMA CONFIGURACI\u00d3N V\u00c1LIDA guardada. Corrige el archivo y ejecuta /rustnode reload (o usa /rustnode validate para ver los errores).");
        } else {
            // Safe mode uses Settings.defaults() with no designs and builds its catalog lazily,
            // while origin carries the text shown by /rustnode status.
            snapshot = Snapshot.defaults(true, "MODO SEGURO (valores por defecto)");
            LOGGER.error("[Rust Nodes] config.jsonc es inv\u00e1lido y no hay copia v\u00e1lida: MODO SEGURO. No se genera ning\u00fan nodo nuevo ni se admiten tareas administrativas; los nodos ya existentes se conservan intactos. Corrige el archivo y ejecuta /rustnode reload.");
        }
        return report;
    }

    /** Valida los archivos de disco sin aplicarlos. Es la referencia que usa {@code /rustnode validate}. */
    public static synchronized ValidationReport validate() {
        // Same read, parse and registry checks as reload(), including catalog building. Nothing is
        // published, backed up or logged, so /rustnode validate has no side effects on the running
        // config.
        ValidationReport report = new ValidationReport();
        // Synchronized with reload(), so a validation never reads the folder while a reload is
        // reading it.
        build(readBundle(DIRECTORY, report), report);
        return report;
    }

    /** Valida un bundle completo y, solo si no hay errores, construye la configuración resultante. */
    private static Built build(Bundle bundle, ValidationReport report) {
        // A null bundle means config.jsonc could not be read; that error is already in the report.
        if (bundle == null) {
            return null;
        }
        // Null when the main file fails to parse; design files are still parsed below so one run
        // reports every problem.
        Settings settings = ConfigValidator.parseMain(bundle.main(), report);
        // Insertion order follows the bundle's TreeMap, so designs stay sorted by name for
        // node_ids.txt and any other consumer.
        Map<String, Settings.Design> designs = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : bundle.designs().entrySet()) {
            Settings.Design design = ConfigValidator.parseDesign(entry.getKey(), entry.getValue(), report);
            // A design that failed to parse is left out, but its error is already recorded and
            // will make build() return null.
            if (design == null) {
                continue;
            }
            ConfigValidator.checkDesignRegistries(entry.getKey(), design, report);
            // A design is added even if the registry check just recorded errors for it; those
            // errors still make build() return null below.
            designs.put(entry.getKey(), design);
        }
        // Checked only after all designs, so a broken main file does not hide design errors.
        if (settings == null) {
            return null;
        }
        // Gets the designs map so that references from resources to designs are checked against
        // the files actually read.
        ConfigValidator.checkAgainstRegistries(settings, designs, report);
        // Catalog building can add errors of its own, which is why the error check comes after it.
        NodeCatalog catalog = NodeCatalog.build(settings, report);
        // Any error from reading, parsing, registry checks or catalog building discards the whole
        // result; warnings alone do not.
        return report.hasErrors() ? null : new Built(settings, catalog, designs);
    }

    /** Lee config.jsonc y todos los designs/*.json(c) de una carpeta. Nombres {@code _*} se ignoran. */
    private static Bundle readBundle(Path directory, ValidationReport report) {
        String main;
        try {
            // Also used for backup/last_good, so the file name is resolved against the directory
            // passed in. A missing file or bytes that are not valid UTF-8 end up in the catch.
            main = Files.readString(directory.resolve("config.jsonc"), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            report.error("config.jsonc", "no se pudo leer " + directory.resolve("config.jsonc")
                    + " (" + exception.getMessage() + ").");
            // Without the main file there is nothing to build, so the bundle itself is null.
            return null;
        }
        // A TreeMap keeps design names sorted, which gives a stable order for parsing, reporting
        // and backup comparison.
        Map<String, String> designs = new TreeMap<>();
        Path designDirectory = directory.resolve("designs");
        // A missing designs folder is not an error; the bundle simply has no designs.
        if (Files.isDirectory(designDirectory)) {
            List<Path> files;
            try (Stream<Path> stream = Files.list(designDirectory)) {
                // Sorting makes duplicate detection deterministic: "iron.json" sorts before
                // "iron.jsonc", so the .json file is kept and the .jsonc one is reported.
                files = stream.sorted().toList();
            } catch (IOException exception) {
                report.error("designs", "no se pudo listar " + designDirectory + " (" + exception.getMessage() + ").");
                // The listing error is already in the report, so build() will return null even
                // though a bundle is returned here.
                return new Bundle(main, designs);
            }
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                String name;
                // Files with any other extension, such as a README, are skipped silently.
                if (fileName.endsWith(".jsonc")) {
                    name = fileName.substring(0, fileName.length() - ".jsonc".length());
                } else if (fileName.endsWith(".json")) {
                    name = fileName.substring(0, fileName.length() - ".json".length());
                } else {
                    continue;
                }
                // Names starting with "_" are skipped before the name check, so drafts like
                // "_old.jsonc" never cause errors. Directories with a .json name are skipped too.
                if (name.startsWith("_") || !Files.isRegularFile(file)) {
                    continue;
                }
                // A bad file name is an error, not a skip, so it blocks applying the whole set.
                if (!ConfigValidator.DESIGN_NAME.matcher(name).matches()) {
                    report.error("designs/" + fileName, "nombre de archivo no v\u00e1lido: usa a-z, 0-9 y _ "
                            + "(m\u00e1ximo 40). Los archivos que empiezan por _ se ignoran.");
                    continue;
                }
                // Happens only when both name.json and name.jsonc exist, since names differ only
                // by the stripped extension.
                if (designs.containsKey(name)) {
                    report.error("designs/" + fileName, "ya existe otro archivo con el nombre de dise\u00f1o '"
                            + name + "' (.json y .jsonc).");
                    continue;
                }
                try {
                    // A read failure of one design records an error and continues, so every
                    // unreadable file is listed in one report.
                    designs.put(name, Files.readString(file, StandardCharsets.UTF_8));
                } catch (IOException exception) {
                    report.error("designs/" + fileName, "no se pudo leer (" + exception.getMessage() + ").");
                }
            }
        }
        // Contains every design file that was read, and only those.
        return new Bundle(main, designs);
    }

    /** Copia el conjunto aplicado a backup/last_good, sustituyendo por completo designs/. */
    private static void persistLastGood(Bundle bundle) {
        try {
            // Reads the current backup with a throwaway report, only to compare it; its validity
            // does not matter here.
            Bundle existing = Files.isRegularFile(BACKUP.resolve("config.jsonc"))
                    ? readBundle(BACKUP, new ValidationReport()) : null;
            // Record equality compares the main text and the designs map by content. A reload with
            // unchanged files therefore writes nothing, and a missing backup (null) always
            // triggers the write.
            if (bundle.equals(existing)) {
                return;
            }
            // Created on first use, so the backup folder need not exist beforehand.
            Path designDirectory = BACKUP.resolve("designs");
            Files.createDirectories(designDirectory);
            // Deletes every entry in the backup designs folder first, so a design removed from the
            // live folder does not linger in the backup and come back on a fallback.
            try (Stream<Path> stale = Files.list(designDirectory)) {
                for (Path file : stale.toList()) {
                    Files.deleteIfExists(file);
                }
            }
            for (Map.Entry<String, String> entry : bundle.designs().entrySet()) {
                // Every design is saved as .jsonc whatever its source extension; readBundle
                // accepts both, so the name is all that matters.
                Files.writeString(designDirectory.resolve(entry.getKey() + ".jsonc"), entry.getValue(),
                        StandardCharsets.UTF_8);
            }
            // Written last; the existence check above and readBundle on the backup both depend on
            // this file.
            Files.writeString(BACKUP.resolve("config.jsonc"), bundle.main(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Only a warning: the new config is already in force, and the older backup, or a
            // partial copy, stays on disk.
            LOGGER.warn("[Rust Nodes] No se pudo guardar la copia de la \u00faltima configuraci\u00f3n v\u00e1lida.", exception);
        }
    }

    /** Vuelca el informe al log, como mucho {@link #MAX_LOGGED} problemas. */
    private static void log(ValidationReport report) {
        // Counts issues as they are printed, so the check below can stop at MAX_LOGGED.
        int logged = 0;
        for (ValidationReport.Issue issue : report.all()) {
            // Post-increment means issues 1 to 40 are printed. Example: with 45 issues the 41st
            // sees logged == 40, prints "5 more" (45 − 40) and stops.
            if (logged++ >= MAX_LOGGED) {
                LOGGER.warn("[Rust Nodes] ... y {} problema(s) m\u00e1s (usa /rustnode validate).",
                        report.all().size() - MAX_LOGGED);
                break;
            }
            // Errors go to the error level and every other severity to warn, matching how build()
            // treats only errors as blocking.
            if (issue.severity() == ValidationReport.Severity.ERROR) {
                LOGGER.error("[Rust Nodes] {}", issue.format());
            } else {
                LOGGER.warn("[Rust Nodes] {}", issue.format());
            }
        }
    }

    /**
     * Written verbatim only when config.jsonc does not exist yet; editing this text never changes
     * existing installs. It is read back through the same validation as any user file, so it must
     * stay strict JSON apart from // comments and pass every check. Otherwise a fresh install
     * would start from the backup or in safe mode.
     */
    private static final String DEFAULT_CONFIG_JSONC = """
            // =====================================================================================================
            //  RUST NODES - configuraci\u00f3n (config/rust_nodes/config.jsonc)
            // =====================================================================================================
            //  * Formato: JSON ESTRICTO con comentarios "//" (sin comas finales, sin comillas simples, sin claves repetidas).
            //  * Se lee al iniciar el servidor y con /rustnode reload. Compru\u00e9balo antes con /rustnode validate.
            //  * Se valida TODO antes de aplicar nada: claves mal escritas, tipos, bloques/\u00edtems inexistentes, referencias rotas.
            //    Con errores no se aplica NADA: /rustnode reload conserva la configuraci\u00f3n en uso, y al arrancar se usa la
            //    \u00faltima configuraci\u00f3n v\u00e1lida (config/rust_nodes/backup/last_good). Los nodos del mundo nunca se borran por un error.
            //  * Las claves que empiezan por "_" se ignoran: \u00fasalas para tus propias anotaciones.
            //  * El archivo nunca se sobrescribe. Plantilla siempre actualizada: config.example.jsonc (misma carpeta).
            //  * Mod 100 % server-side: los jugadores NO necesitan instalar nada.
            //
            //  D\u00d3NDE SE CONFIGURA CADA COSA
            //    config.jsonc          QU\u00c9 es cada recurso y c\u00f3mo se juega: \u00edtem, cantidad, cooldown, peso, bloques v\u00e1lidos,
            //                          capa vertical (y_range), dimensiones, dise\u00f1o visual elegido, ritmo de las tareas.
            //    datapack (worldgen)   D\u00d3NDE y CU\u00c1NTO en el mundo: biomas, densidad por chunk, rareza y envolvente de altura.
            //    designs/*.jsonc       C\u00d3MO SE VE un nodo en modo fantasma: piezas 3D, tama\u00f1os, giros, hitbox.
            //    resource pack         los MODELOS/TEXTURAS propios que usan los dise\u00f1os de tipo "item" (lo sirve tu servidor).
            // =====================================================================================================
            {
              "schema_version": 4,

              // ---------------------------------------------------------------------------------------------------
              //  ADMINISTRACI\u00d3N
              // ---------------------------------------------------------------------------------------------------
              // true  = populate, fill y clear solo muestran una vista previa hasta que escribes "confirm" al final.
              // false = se ejecutan directamente (servidores de producci\u00f3n con administradores de confianza).
              //         Escribir "confirm" sigue siendo v\u00e1lido en ambos casos. pregenerate nunca pide confirmaci\u00f3n.
              // Los comandos (populate, pregenerate, fill, clear) funcionan siempre, a demanda: no dependen de
              // generation.enabled ni de generation.chunk_loading_enabled.
              // /rustnode center fija un centro de referencia global para los comandos de radio (ver README).
              "require_confirmation": true,

              // ---------------------------------------------------------------------------------------------------
              //  RENDIMIENTO Y VISUALES
              // ---------------------------------------------------------------------------------------------------
              "performance": {
                // false = el nodo es un bloque f\u00edsico vanilla.
                // true  = MODO FANTASMA: el nodo no es un bloque, es una entidad visual inerte (sin tick, sin colisi\u00f3n: se
                //         puede atravesar) m\u00e1s una caja de golpeo invisible. No deja ning\u00fan bloque en el mundo, no provoca
                //         actualizaciones de bloques ni de luz. Coste: una entidad por pieza del dise\u00f1o (por defecto 1) + la hitbox.
                //         Con /rustnode reload los nodos cargados se recrean en el modo nuevo.
                "advanced_visuals": false,
            
                // Grietas y minado continuo (independiente de advanced_visuals):
                //   nodo f\u00edsico   -> las grietas vanilla las dibuja el propio cliente.
                //   nodo fantasma -> mientras alguien lo pica, el nodo pasa a ser su bloque real: as\u00ed se puede mantener pulsado
                //                    (progreso continuo, velocidad vanilla) y se ven las grietas reales. Al dejar de picar vuelve
                //                    a ser fantasma. Un cliente vanilla solo repite el ataque y dibuja grietas sobre BLOQUES.
                //   false         -> el nodo fantasma nunca se vuelve bloque: se pica a golpes (clic repetido), sin grietas.
                // En ambos modos, efecto de rotura (part\u00edculas + sonido) cuando el nodo se agota.
                "animation_cracks": true,
            
                // Modo fantasma: ticks sin picar tras los que el nodo vuelve a ser fantasma (4-40; 20 ticks = 1 segundo).
                // Con animation_cracks false es, adem\u00e1s, el m\u00e1ximo de ticks entre dos golpes para seguir contando como "picando".
                "mining_grace_ticks": 10,
            
                // Cu\u00e1ntos chunks reci\u00e9n cargados se "instalan" (colocar/validar nodos) por tick. Valor bajo = menos picos.
                "chunk_installs_per_tick": 8
              },
            
              // ---------------------------------------------------------------------------------------------------
              //  RITMO DE LAS TAREAS ADMINISTRATIVAS (/rustnode pregenerate | populate | clear)
              // ---------------------------------------------------------------------------------------------------
              "tasks": {
                // Chunks solicitados a la vez (1-4). En hardware modesto deja 1.
                "batch_chunks": 1,
            
                // Ticks de espera entre rondas de solicitudes (1-200). 20 ticks = 1 segundo.
                "delay_ticks": 1,
            
                // La BossBar solo se refresca cada N chunks procesados.
                "progress_update_interval": 5,
            
                // true = no env\u00eda mensajes de chat al terminar (la BossBar sigue funcionando).
                "silent": false,
            
                // Tope de chunks por operaci\u00f3n para pregenerate y clear.
                "max_chunks": 16384
              },
            
              // ---------------------------------------------------------------------------------------------------
              //  GENERACI\u00d3N NATIVA (mundos nuevos y chunks que a\u00fan no existen)
              // ---------------------------------------------------------------------------------------------------
              //  Usa el pipeline de Minecraft: ConfiguredFeature -> PlacedFeature -> BiomeModifier de Forge.
              //  REGLA PR\u00c1CTICA:
              //    \u00bfD\u00f3nde y cu\u00e1nto? (biomas, nodos por chunk, rareza, envolvente de altura)  -> DATAPACK. El mod trae:
              //        data/rust_nodes/worldgen/placed_feature/overworld_nodes.json
              //        data/rust_nodes/worldgen/placed_feature/nether_nodes.json
              //      y puedes sustituirlos con un datapack propio (mismo namespace y nombre de archivo).
              //    \u00bfQu\u00e9 recurso, con qu\u00e9 peso, sobre qu\u00e9 bloques y en qu\u00e9 capa vertical?       -> "resources" (abajo).
              //  La capa vertical de cada recurso (y_range) act\u00faa DENTRO de la envolvente de altura del datapack: si el
              //  datapack solo genera entre Y 8 y 120, un y_range de -64 a 0 nunca producir\u00e1 nada.
              "generation": {
                // INYECCI\u00d3N NATIVA de Minecraft al generarse chunks nuevos (tambi\u00e9n al crear el mundo).
                // false = el worldgen nativo no coloca ning\u00fan nodo (no hace falta quitar el datapack).
                "enabled": true,
            
                // COLOCACI\u00d3N EN CHUNKS NUEVOS EXPLORADOS EN CALIENTE que la inyecci\u00f3n nativa no sirve. Es independiente de "enabled":
                //   - mundos PLANOS (superplano): Minecraft descarta las features de los biomas salvo que el mundo se creara con
                //     "features" activado, y los presets por defecto no lo activan; tambi\u00e9n en mundos vac\u00edos o biomas fuera de
                //     los tags del BiomeModifier.
                //   - cualquier chunk nuevo si "enabled" es false (as\u00ed puedes desactivar la inyecci\u00f3n nativa y poblar solo al explorar).
                // El mod lo detecta por chunk (consulta las features reales del generador): donde la inyecci\u00f3n nativa S\u00cd act\u00faa
                // no hace nada, as\u00ed que nunca duplica nodos. /rustnode status lo muestra por dimensi\u00f3n.
                // false = los chunks nuevos solo reciben lo que ponga la inyecci\u00f3n nativa.
                "chunk_loading_enabled": true,
            
                // Dimensiones donde NO se generan nodos nuevos de forma autom\u00e1tica (los comandos no se ven afectados).
                // Ej: ["minecraft:the_nether"]
                "disabled_dimensions": [],
            
                // Intentos por chunk (1-16) y banda vertical (distribuci\u00f3n triangular) de chunk_loading_enabled. Un intento solo
                // coloca un nodo si el bloque de esa posici\u00f3n coincide con allowed_blocks del recurso sorteado a esa altura.
                // MUNDO PLANO: el terreno es muy fino (el superplano cl\u00e1sico llega hasta Y -61). Con el rango por defecto casi
                // todos los intentos caen en aire; pon por ejemplo "fallback_min_y": -64, "fallback_max_y": -58 y, en el
                // recurso, allowed_blocks con los bloques de las capas ("minecraft:grass_block", "minecraft:dirt") o con
                // "minecraft:air" para nodos suspendidos.
                "fallback_attempts_per_chunk": 1,
                "fallback_min_y": -64,
                "fallback_max_y": 256
              },
            
              // ---------------------------------------------------------------------------------------------------
              //  PREGENERACI\u00d3N (/rustnode pregenerate ...): sin ajustes propios, se puede usar en cualquier momento.
              //  SOLO crea terreno, por lotes y sin bloquear el servidor (ritmo en "tasks"). Los chunks nuevos reciben los nodos
              //  que ponga el worldgen; los chunks que ya exist\u00edan no cambian. Para poner nodos en chunks existentes usa
              //  populate (o populate ... generate si quieres crear tambi\u00e9n los que falten).
              // ---------------------------------------------------------------------------------------------------
            
              // ---------------------------------------------------------------------------------------------------
              //  POBLACI\u00d3N (/rustnode populate ...) y ZONAS (/rustnode fill ...)
              // ---------------------------------------------------------------------------------------------------
              //  populate: pone nodos en una zona con la densidad del mundo. Sobre chunks ya generados vuelve a ejecutar la
              //  misma Feature nativa, por lotes peque\u00f1os. Sin "generate" los chunks que no existen se omiten; con
              //  "generate" se crean con el worldgen vanilla (que ya los puebla) sin duplicar nodos.
              //  Repetirlo sobre la misma zona es seguro: la semilla es determinista y no duplica nodos.
              //  fill: zona exacta estilo /fill. /rustnode fill <desde> <hasta> <recurso|mixed> <cantidad> reparte esa
              //  cantidad de nodos dentro del cuboide, solo sobre bloques que admite allowed_blocks del recurso.
              //  Es la herramienta para zonas de miner\u00eda comunitaria sin tocar el resto del mapa.
              //  Los dos comandos comparten el tope de chunks y las dimensiones bloqueadas. Siempre disponibles a demanda.
              "population": {
                // M\u00e1ximo de chunks en una sola operaci\u00f3n de populate o fill (evita ejecuciones accidentales enormes).
                "max_chunks": 4096,
            
                // Rango vertical donde populate intenta colocar nodos (distribuci\u00f3n triangular, igual que el worldgen).
                // fill no lo usa: la altura la marcan las esquinas del cuboide.
                "min_y": -64,
                "max_y": 256,
            
                // Intentos por chunk (1-16). Cada intento puede o no colocar un nodo seg\u00fan allowed_blocks.
                "attempts_per_chunk": 1,
            
                // true = carga chunks existentes que est\u00e9n descargados (lectura de disco, sin generar).
                // false = solo procesa chunks que ya est\u00e1n cargados en memoria.
                // (Con "generate" siempre se lee el disco para distinguir chunks existentes de los que faltan.)
                "load_unloaded_chunks": true,
            
                // Dimensiones bloqueadas para populate.
                "disabled_dimensions": []
              },
            
              // ---------------------------------------------------------------------------------------------------
              //  PATR\u00d3N B\u00c1SICO (nodos de prueba; en modo fantasma, recursos sin "design")
              //  Para aspectos 3D propios usa designs/<nombre>.jsonc y refer\u00e9ncialo con "design" en el recurso.
              // ---------------------------------------------------------------------------------------------------
              "visual": {
                // Escala del modelo BlockDisplay (0.05 - 8).
                "model_scale": 1.0,

                // Distancia de render de las entidades, en bloques (4 - 128).
                "view_range": 32.0,

                // "despawn"          = el nodo desaparece durante el cooldown.
                // "static_exhausted" = el nodo se transforma en "exhausted_block" y se queda as\u00ed, sin desaparecer, hasta que
                //                      termina el cooldown. Igual en los dos modos: con advanced_visuals false es un bloque real
                //                      (protegido: no se rompe ni explota mientras dura); con true es una entidad fantasma.
                "cooldown_behavior": "despawn",
                "exhausted_block": "minecraft:stone",

                // "custom" = usa la lista "pattern". "flat" = solo el bloque central.
                "pattern_mode": "custom",

                // Tama\u00f1o m\u00e1ximo (1-5) de la caja de interacci\u00f3n.
                "max_pattern_size": 5,

                // Desplazamientos (x, y, z entre -2 y 2) respecto al centro. Por defecto: una cruz de 5 bloques.
                "pattern": [
                  { "x": 0, "y": 0, "z": 0 },
                  { "x": 1, "y": 0, "z": 0 },
                  { "x": -1, "y": 0, "z": 0 },
                  { "x": 0, "y": 0, "z": 1 },
                  { "x": 0, "y": 0, "z": -1 }
                ]
              },

              // ---------------------------------------------------------------------------------------------------
              //  RECURSOS
              // ---------------------------------------------------------------------------------------------------
              //  La clave ("iron", "gold", ...) es el nombre interno del recurso. Puedes a\u00f1adir los tuyos.
              //
              //  IDENTIFICADORES INTERNOS (no cambian nada de lo que configuras aqu\u00ed)
              //    Cada recurso tiene una identidad propia, independiente del bloque de vainilla con que se dibuja:
              //      rust_nodes:<clave>      p. ej. rust_nodes:iron. Es la que guarda el mod en los chunks (clave "rust_nodes").
              //                              Los mundos anteriores, que guardaban solo "iron", se leen igual.
              //      custom_model_data       n\u00famero estable derivado de ese id (rango 1000000+): \u00fasalo en tu resource pack.
              //      etiqueta de entidad     rust_nodes.<clave> en todas las entidades del nodo: @e[tag=rust_nodes.iron]
              //      modelo sugerido         rust_nodes:node/<clave> (assets/rust_nodes/models/node/<clave>.json)
              //    "block" (p. ej. minecraft:iron_ore) es solo la SKIN predeterminada: lo que se ve si no hay dise\u00f1o ni pack.
              //    Tu resource pack NO tiene que tocar minecraft:iron_ore (y as\u00ed no afecta a las menas normales del mundo):
              //    crea designs/<clave>.jsonc (se enlaza solo por el nombre) con una pieza
              //      { "type": "item", "item": "minecraft:paper" }   <- sin custom_model_data usa el n\u00famero propio del nodo
              //    y enlaza ese n\u00famero en tu pack. La tabla con los valores reales de TU configuraci\u00f3n est\u00e1 en
              //    config/rust_nodes/node_ids.txt (se regenera sola en cada carga; no la edites).
              //    La clave no se puede repetir ni colisionar en el identificador de modelo (/rustnode validate lo comprueba).
              //
              //  Modos de colocaci\u00f3n y forma (visual.pattern): el nodo ocupa el bloque central y, con advanced_visuals false, sus
              //  brazos de "visual.pattern" (por defecto una cruz), tanto si nace del worldgen, de populate/pregenerate o de fill.
              //  Los brazos nunca cruzan el borde del chunk del centro (el centro se coloca para que el patr\u00f3n quepa entero) y solo
              //  ocupan bloques que admite allowed_blocks. Con advanced_visuals true el patr\u00f3n lo dibujan las entidades.
              //
              //    block                 bloque que representa al nodo.
              //    item                  objeto que recibe el jugador.
              //    amount_per_extraction cantidad por extracci\u00f3n (1-64).
              //    extractions           extracciones antes de agotarse (1-64).
              //    cooldown_seconds      segundos hasta que el nodo reaparece (0 = reaparece al instante).
              //    spawn_weight          peso relativo en el worldgen/populate (0 = no se genera de forma natural).
              //    dimensions            dimensiones donde puede existir (vac\u00edo = todas).
              //    allowed_blocks        LISTA DE BLOQUES V\u00c1LIDOS: sobre qu\u00e9 bloques puede nacer el nodo.
              //    visual_blocks         bloques adicionales que cuentan como parte del nodo.
              //    y_range               (opcional) CAPA: { "min": -64, "max": 16 } = solo nace entre esas Y (ambas incluidas).
              //                          Sin y_range, el recurso puede nacer en toda la envolvente del datapack.
              //                          Varios recursos con capas distintas conviven: en cada Y se sortea solo entre los que aplican.
              //    design                (opcional, modo fantasma) nombre de un archivo designs/<nombre>.jsonc con el aspecto 3D.
              //                          Sin design se usa el patr\u00f3n b\u00e1sico de "visual.pattern". Ver designs/README.txt.
              //
              //  allowed_blocks acepta:
              //    "minecraft:stone"          un bloque concreto (RuleTest nativo BlockMatchTest).
              //    "#minecraft:base_stone_overworld"  un tag de bloques (RuleTest nativo TagMatchTest).
              //    "minecraft:air"            aire; incluye tambi\u00e9n cave_air y void_air (cuevas).
              //    "minecraft:water"          agua (para nodos submarinos).
              //  Un nodo solo nace si el bloque que ocupa esa posici\u00f3n coincide con alguna entrada.
              //  Cambiar esta lista afecta a los chunks que se generen o pueblen DESPU\u00c9S de recargar.
              "resources": {
                "iron": {
                  "block": "minecraft:iron_ore",
                  "item": "minecraft:raw_iron",
                  "amount_per_extraction": 1,
                  "extractions": 1,
                  "cooldown_seconds": 1800,
                  "spawn_weight": 100,
                  "dimensions": ["minecraft:overworld"],
                  "allowed_blocks": ["minecraft:stone", "minecraft:deepslate"],
                  "visual_blocks": []
                  // , "y_range": { "min": 8, "max": 100 }
                  // , "design": "mi_diseno"
                },
                "gold": {
                  "block": "minecraft:gold_ore",
                  "item": "minecraft:raw_gold",
                  "amount_per_extraction": 1,
                  "extractions": 1,
                  "cooldown_seconds": 2400,
                  "spawn_weight": 50,
                  "dimensions": ["minecraft:overworld"],
                  "allowed_blocks": ["minecraft:stone", "minecraft:deepslate"],
                  "visual_blocks": []
                },
                "diamond": {
                  "block": "minecraft:diamond_ore",
                  "item": "minecraft:diamond",
                  "amount_per_extraction": 1,
                  "extractions": 1,
                  "cooldown_seconds": 3600,
                  "spawn_weight": 5,
                  "dimensions": ["minecraft:overworld"],
                  "allowed_blocks": ["minecraft:stone", "minecraft:deepslate"],
                  "visual_blocks": []
                },
                "emerald": {
                  "block": "minecraft:emerald_ore",
                  "item": "minecraft:emerald",
                  "amount_per_extraction": 1,
                  "extractions": 1,
                  "cooldown_seconds": 3600,
                  "spawn_weight": 2,
                  "dimensions": ["minecraft:overworld"],
                  "allowed_blocks": ["minecraft:stone", "minecraft:deepslate"],
                  "visual_blocks": []
                },
                "netherite": {
                  "block": "minecraft:ancient_debris",
                  "item": "minecraft:netherite_scrap",
                  "amount_per_extraction": 1,
                  "extractions": 1,
                  "cooldown_seconds": 5400,
                  "spawn_weight": 1,
                  "dimensions": ["minecraft:the_nether"],
                  "allowed_blocks": ["minecraft:netherrack", "minecraft:basalt", "minecraft:blackstone"],
                  "visual_blocks": []
                }
              }
            }
            """;
}
