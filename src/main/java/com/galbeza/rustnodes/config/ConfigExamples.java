/*
 * Writes reference and sample files for server operators under a given directory, and writes a
 * listing of each node's identifiers. install writes a config example and a designs README that
 * are refreshed on every call. It also writes design templates and a small working resource pack,
 * but only where those files are absent, so an operator's edits survive. writeNodeIds walks the
 * node catalog and prints, for each definition, its id, config key, default block skin, custom
 * model data number, suggested model path, entity tag and which design applies. Every write goes
 * through overwrite or createIfMissing, and neither public method lets an IOException escape:
 * failures become warnings and the caller carries on.
 */
package com.galbeza.rustnodes.config;

import com.galbeza.rustnodes.node.NodeCatalog;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Static-only holder. All file contents live in text-block constants declared after the methods.
 * Those are compile-time constants, so declaring them below the methods changes nothing about what
 * install writes.
 */
final class ConfigExamples {
    /**
     * SLF4J logger obtained through LogUtils. Each warning passes the exception as the last
     * argument after the {} directory placeholder, so SLF4J logs the stack trace along with the
     * message.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Private constructor so the class cannot be instantiated; every member is static.
     */
    private ConfigExamples() { }

    /**
     * Every target path is resolved beneath directory, and the helpers create the nested folders
     * (designs, examples/resourcepack and the asset tree) on demand. All the writes share one try,
     * so order matters on failure. If the designs README write throws, for example, the crystal
     * template and the whole sample pack are not attempted. Files already written stay on disk,
     * and the rest wait for the next call.
     */
    static void install(Path directory) {
        // Nothing is retried and the exception is not rethrown. A caller therefore cannot learn
        // from install whether the files now exist; it only sees the logged warning.
        try {
            // The reference copy of the configuration goes through overwrite, so after a
            // successful call it matches EXAMPLE_CONFIG exactly. Any change an operator makes to
            // this file is replaced on the next call, while config.jsonc itself is never written
            // by this class.
            overwrite(directory.resolve("config.example.jsonc"), EXAMPLE_CONFIG);
            // The designs README also uses overwrite, so its instructions always track the
            // constant. Because it is the first file under designs/, writing it also creates that
            // folder for the templates that follow.
            overwrite(directory.resolve("designs").resolve("README.txt"), DESIGNS_README);
            // This template is written only when absent. Once an operator edits it, later calls
            // leave it alone; deleting it brings the stock version back on the next call. The
            // leading underscore follows the README's rule that such files are templates rather
            // than active designs.
            createIfMissing(directory.resolve("designs").resolve("_example_crystal.jsonc"), EXAMPLE_CRYSTAL);
            // Plantilla explicando el camino item -> modelo + textura (pack de recursos).
            createIfMissing(directory.resolve("designs").resolve("_example_resourcepack_model.jsonc"), EXAMPLE_MODEL_DESIGN);
            // Pack de ejemplo FUNCIONAL listo para copiar/editar y comprimir en .zip.
            Path pack = directory.resolve("examples").resolve("resourcepack");
            // From here on the sample pack is seeded file by file with createIfMissing, so each
            // file is checked on its own. Deleting just one of them restores only that file, and
            // edited files are kept.
            createIfMissing(pack.resolve("README.txt"), PACK_README);
            // The pack metadata sits directly in the pack folder. The pack README requires it to
            // stay at the root of the zip, so the folder's contents, not the folder itself, are
            // what get compressed.
            createIfMissing(pack.resolve("pack.mcmeta"), PACK_MCMETA);
            // The pack overrides the vanilla paper item model. Its override maps custom_model_data
            // 1001 to rust_nodes:node/example_crystal, which resolves to the file seeded by the
            // next statement, so the override target and that path must change together.
            createIfMissing(pack.resolve("assets").resolve("minecraft").resolve("models")
                    .resolve("item").resolve("paper.json"), PACK_PAPER);
            // This is the crystal model named by PACK_PAPER: the id
            // rust_nodes:node/example_crystal resolves to
            // assets/rust_nodes/models/node/example_crystal.json. Renaming either side without the
            // other leaves the override pointing at nothing.
            createIfMissing(pack.resolve("assets").resolve("rust_nodes").resolve("models")
                    .resolve("node").resolve("example_crystal.json"), PACK_MODEL);
            // Folders are only ever created as parents of a written file. This placeholder text
            // file is therefore what makes textures/node exist in the sample pack. Its message
            // tells the operator to drop PNG files there and to reference them without the
            // extension.
            createIfMissing(pack.resolve("assets").resolve("rust_nodes").resolve("textures")
                    .resolve("node").resolve("PON_AQUI_TUS_PNG.txt"),
                    "Coloca aquí tus texturas .png y referéncialas en el modelo como "
                            + "\"rust_nodes:node/<nombre_sin_extension>\".\n");
        } catch (IOException exception) {
            // The exception is logged and swallowed. Whatever was written before the failure stays
            // on disk, and the method returns normally.
            LOGGER.warn("[Rust Nodes] No se pudieron escribir los archivos de ejemplo en {}.", directory, exception);
        }
    }

    /** Escribe el identificador interno de cada recurso (se regenera en cada carga correcta). */
    static void writeNodeIds(Path directory, NodeCatalog catalog, Map<String, Settings.Design> designs) {
        // The 512 is only an initial capacity. The builder grows as entries are appended, so a
        // large catalog simply causes reallocations.
        StringBuilder text = new StringBuilder(512);
        // The header is three lines starting with # followed by a blank line. After that, each
        // node gets an unindented id line, six indented fields and a trailing blank line that
        // separates it from the next entry.
        text.append("# Generado por Rust Nodes en cada carga correcta de la configuración. NO lo edites: se sobrescribe.\n")
                .append("# Cada nodo tiene una identidad propia (rust_nodes:<clave>), independiente del bloque de vainilla con que se dibuja.\n")
                .append("# Úsala para enlazar modelos de resource pack sin conflictos con otros packs.\n\n");
        // Entries are written in the order catalog.all() yields them. An empty catalog still
        // produces a file containing only the header.
        for (NodeDefinition definition : catalog.all()) {
            // The default skin is found by a reverse lookup in the Forge block registry, from the
            // definition's block object to its namespaced id, for example minecraft:iron_ore.
            // StringBuilder appends it through its string form.
            ResourceLocation block = ForgeRegistries.BLOCKS.getKey(definition.block());
            // Records which design file, if any, draws this node in ghost mode. It is filled by
            // the three-way priority that follows.
            String design;
            // An explicit design field wins even when a file named after the key also exists. A
            // definition with design mi_diseno yields designs/mi_diseno.jsonc (campo "design"),
            // and this branch does not look the name up in the designs map.
            if (definition.design() != null) {
                design = "designs/" + definition.design() + ".jsonc (campo \"design\")";
            } else if (designs.containsKey(definition.key())) {
                // Without an explicit field, the node's key is checked against the designs map
                // exactly as stored. For a key iron and a map entry iron, the line reads
                // designs/iron.jsonc (enlace automático por nombre). The match needs the map key
                // and definition key to be equal strings.
                design = "designs/" + definition.key() + ".jsonc (enlace automático por nombre)";
            } else {
                // When there is neither an explicit design nor a matching map entry, the text
                // points the reader to the basic visual.pattern drawing.
                design = "ninguno: se dibuja con visual.pattern";
            }
            text.append(definition.id()).append('\n')
                    .append("  clave en config.jsonc ..... ").append(definition.key()).append('\n')
                    .append("  skin predeterminada ....... ").append(block)
                    .append(" (bloque de vainilla)\n")
                    .append("  custom_model_data ......... ").append(definition.modelId()).append('\n')
                    .append("  modelo sugerido ........... rust_nodes:node/")
                    .append(definition.key().toLowerCase(Locale.ROOT)).append('\n')
                    .append("  etiqueta de las entidades . rust_nodes.").append(definition.key()).append('\n')
                    .append("  diseño .................... ").append(design).append("\n\n");
        }
        // The full listing is built in memory first and handed to the writer in a single call, so
        // the loop above never touches the disk.
        try {
            // Going through overwrite means that when the catalog produces the same text as the
            // file already holds, nothing is written and the file's modification time is
            // unchanged.
            overwrite(directory.resolve("node_ids.txt"), text.toString());
        } catch (IOException exception) {
            // This failure is handled independently of install. A listing that cannot be written
            // is only logged, and writeNodeIds returns normally.
            LOGGER.warn("[Rust Nodes] No se pudo escribir node_ids.txt en {}.", directory, exception);
        }
    }

    /**
     * Makes file hold exactly content. It creates parent folders, reads any existing file whole as
     * UTF-8 and compares it with the new text; equal text means no write at all. An existing file
     * that is not valid UTF-8 makes readString throw, and that exception reaches the caller the
     * same way a write error would.
     */
    private static void overwrite(Path file, String content) throws IOException {
        // Creates each missing ancestor folder and does nothing when they all exist. It runs
        // before the comparison, even though only the write below needs it.
        Files.createDirectories(file.getParent());
        // No reescribir si el contenido no cambia.
        if (Files.exists(file) && Files.readString(file, StandardCharsets.UTF_8).equals(content)) return;
        // The default open options create the file or truncate an existing one. Longer previous
        // text is therefore fully replaced rather than partly left at the end.
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Seeds file with content only the first time. An existing file is left as it is, whatever it
     * contains, even if it is empty.
     */
    private static void createIfMissing(Path file, String content) throws IOException {
        // Files.exists follows symbolic links and returns false when existence cannot be
        // determined. In that case the write below is attempted, and any resulting error
        // propagates to the caller.
        if (Files.exists(file)) return;
        // Folders are created only when a write is about to happen. A call on an existing file
        // therefore changes nothing on disk.
        Files.createDirectories(file.getParent());
        // Same UTF-8 write as in overwrite, creating the file because the check above found none.
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /** README de la carpeta designs/. */
    private static final String DESIGNS_README = """
        RUST NODES - DISEÑOS 3D (modo fantasma)
        =======================================

        Cada archivo de esta carpeta es UN diseño. Se usa poniendo su nombre en un recurso de config.jsonc:

            "iron": { ..., "design": "mi_diseno" }          <- carga designs/mi_diseno.jsonc

        Reglas
          * ENLACE AUTOMÁTICO: un recurso sin campo "design" usa designs/<clave>.jsonc si existe (la clave del recurso = nombre del archivo,
            solo posible con a-z, 0-9 y _). Con "design" explícito manda ese nombre.
          * El nombre del archivo (sin .jsonc) usa solo a-z, 0-9 y _  (máx. 40). Es el nombre que pones en "design".
          * Los archivos que empiezan por _ se IGNORAN: son plantillas. Para activar una, cópiala sin el _ y edítala
            (ej. _example_crystal.jsonc -> crystal.jsonc).
          * Los diseños solo se ven con "advanced_visuals": true. Con false el nodo es un bloque normal.
          * /rustnode validate comprueba todo sin aplicarlo; /rustnode reload lo aplica. Con errores no se aplica NADA.
          * Un error en un diseño no rompe el mundo: los nodos existentes se conservan y se dibujan al corregirlo.

        Formato de un diseño (JSON con comentarios //)
          {
            "parts": [ ... hasta 16 piezas ... ],
            "hitbox": { "width": 1.0, "height": 1.0, "y_offset": 0.0 }
          }

        Cada pieza ("part") es UNA entidad en el servidor:
          type              "block"  -> un bloque vanilla (o de otro mod) escalado/girado. No necesita resource pack.
                            "item"   -> un ítem con custom_model_data = tu modelo 3D de resource pack. Una sola pieza puede
                                        ser un modelo con decenas de cubos: es la forma más barata de tener formas complejas.
          block             (type block) id del bloque, ej. "minecraft:amethyst_block"
          item              (type item)  id del ítem base del modelo, ej. "minecraft:paper"
          custom_model_data (type item)  número que enlaza con el override del modelo en tu resource pack.
                                         0 (o sin ponerlo) = el identificador PROPIO del nodo, estable y sin choques con otros packs:
                                         mira su valor en config/rust_nodes/node_ids.txt (se genera solo).
          offset            [x, y, z] en BLOQUES desde el CENTRO de la celda del nodo. [0, 0, 0] = centrada.
          scale             [x, y, z] tamaño en bloques. [1, 1, 1] = un bloque entero. Valores > 0 (máx. 16).
          rotation          [x, y, z] en GRADOS, giro sobre el centro de la propia pieza (primero X, luego Y, luego Z).
          brightness        0-15 = luz fija (pieza que "brilla" aunque esté en una cueva). Omitir = luz del mundo.

        Hitbox (lo que el jugador golpea para picar)
          width / height    tamaño de la caja en bloques (0.05 - 16)
          y_offset          altura de la base de la caja sobre la base de la celda (-8 a 8)
          La caja es invisible y atravesable; solo recibe los golpes. Haz que cubra el diseño.

        Coste
          Cada pieza + la hitbox son entidades inertes (no hacen tick). Menos piezas = menos coste. Con más de 6 piezas
          /rustnode validate te avisa; el máximo duro es 16. Para formas complejas usa UNA pieza "item" con un modelo de resource pack.

        Modelos 3D y texturas propias (resource pack)
          Los clientes vanilla solo pueden ver modelos que les sirva un resource pack. En
              config/rust_nodes/examples/resourcepack/
          tienes un pack de ejemplo FUNCIONAL (un cristal de dos cuboides). Pasos:
            1. Copia esa carpeta, edítala y comprímela en un .zip (pack.mcmeta debe quedar en la raíz del zip).
            2. Pon tu modelo en assets/rust_nodes/models/node/<tu_modelo>.json y tus PNG en assets/rust_nodes/textures/node/.
            3. Enlázalo con un número en assets/minecraft/models/item/paper.json ("overrides" con custom_model_data).
            4. En el diseño: { "type": "item", "item": "minecraft:paper", "custom_model_data": <ese número> }
            5. Sube el .zip a un hosting con enlace directo y en server.properties pon resource-pack=<url>,
               resource-pack-sha1=<sha1 del zip> y, si quieres obligarlo, require-resource-pack=true.
          Si un jugador no tiene el pack verá el ítem base (un papel) en vez de tu modelo: por eso conviene exigirlo.
          Bloques con formas simples (cristales, cajas, cruces) NO necesitan resource pack: usa type "block".
        """;

    /** Plantilla (prefijo _ = ignorada) que enseña el camino pack de recursos. */
    private static final String EXAMPLE_MODEL_DESIGN = """
        // PLANTILLA para un modelo 3D de resource pack (el "_" inicial la desactiva).
        // Funciona junto al pack de ejemplo de config/rust_nodes/examples/resourcepack/ (custom_model_data 1001).
        // Para usarla: copia este archivo como "cristal_pack.jsonc" y pon  "design": "cristal_pack"  en un recurso.
        // UNA sola entidad, sea cual sea la complejidad del modelo: es la opción más barata para formas elaboradas.
        {
          "parts": [
            { "type": "item", "item": "minecraft:paper", "custom_model_data": 1001,
              "offset": [0.0, 0.0, 0.0], "scale": [1.0, 1.0, 1.0], "rotation": [0, 0, 0] }
          ],
          "hitbox": { "width": 1.0, "height": 1.0, "y_offset": 0.0 }
        }
        """;

    /**
     * Guide placed at the root of the sample pack. It maps the four paths the pack uses and shows
     * how to add another model: a new file under models/node plus a second override entry with a
     * fresh number such as 1002. Design parts then reference that number.
     */
    private static final String PACK_README = """
        PACK DE EJEMPLO - Rust Nodes
        ============================
        Estructura (copia y edita; comprime el CONTENIDO de esta carpeta, con pack.mcmeta en la raíz del zip):

          pack.mcmeta                                   formato 15 = Minecraft 1.20.1
          assets/minecraft/models/item/paper.json       enlaza el número custom_model_data con tu modelo (overrides)
          assets/rust_nodes/models/node/example_crystal.json   TU modelo 3D (cuboides: from/to en 0-16, caras con textura)
          assets/rust_nodes/textures/node/              pon aquí tus PNG (16x16, 32x32...) y referéncialos en el modelo

        Para usar un PNG propio en el modelo, cambia en example_crystal.json:
            "0": "minecraft:block/amethyst_block"   ->   "0": "rust_nodes:node/mi_textura"      (archivo mi_textura.png)

        Para añadir otro modelo:
          1. Crea assets/rust_nodes/models/node/otro.json
          2. En paper.json añade otra entrada a "overrides" con un número NUEVO (1002, 1003...)
          3. En un diseño (designs/*.jsonc): { "type": "item", "item": "minecraft:paper", "custom_model_data": 1002 }

        Modelos hechos con Blockbench: exporta como "Java Block/Item model" y copia el .json a models/node/ y los PNG a textures/node/.
        Nota: este ejemplo reutiliza el ítem "paper" como soporte. Si tu servidor ya usa paper con custom_model_data para otra cosa,
        elige otro ítem base (y crea su models/item/<item>.json igual que paper.json).
        """;

    /**
     * Pack metadata with the pack_format number and a description. The README next to it pairs
     * this number with the game version it targets, so the two texts should change together.
     */
    private static final String PACK_MCMETA = """
        {
          "pack": {
            "pack_format": 15,
            "description": "Rust Nodes - pack de ejemplo (1.20.1)"
          }
        }
        """;

    /**
     * Item model for vanilla paper. Without a matching override it shows the plain generated paper
     * sprite; the single override switches to the crystal model when custom_model_data is 1001.
     * EXAMPLE_MODEL_DESIGN uses the same 1001, so changing it here means changing it there too.
     */
    private static final String PACK_PAPER = """
        {
          "parent": "minecraft:item/generated",
          "textures": {
            "layer0": "minecraft:item/paper"
          },
          "overrides": [
            {
              "predicate": {
                "custom_model_data": 1001
              },
              "model": "rust_nodes:node/example_crystal"
            }
          ]
        }
        """;

    /**
     * Block-model JSON on the 0 to 16 grid, where 16 units span one block. The base runs 3 to 13
     * on X and Z and 0 to 9 on Y, a 10 by 9 by 10 box centred in the cell. The tip is 4 units
     * wide, spans Y 9 to 15 and is tilted 22.5 degrees about Z around 8, 9, 8, the centre of its
     * bottom face. Every face maps the full 0 to 16 UV of texture #0, and the fixed display keeps
     * unit scale.
     */
    private static final String PACK_MODEL = """
        {
          "credit": "Ejemplo de Rust Nodes: dos cuboides con una textura vanilla. Cambia 'textures.0' por tu PNG en assets/rust_nodes/textures/node/",
          "textures": {
            "0": "minecraft:block/amethyst_block",
            "particle": "minecraft:block/amethyst_block"
          },
          "elements": [
            {
              "name": "base",
              "from": [
                3,
                0,
                3
              ],
              "to": [
                13,
                9,
                13
              ],
              "faces": {
                "north": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "east": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "south": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "west": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "up": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "down": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                }
              }
            },
            {
              "name": "punta",
              "from": [
                6,
                9,
                6
              ],
              "to": [
                10,
                15,
                10
              ],
              "rotation": {
                "angle": 22.5,
                "axis": "z",
                "origin": [
                  8,
                  9,
                  8
                ]
              },
              "faces": {
                "north": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "east": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "south": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "west": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "up": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                },
                "down": {
                  "uv": [
                    0,
                    0,
                    16,
                    16
                  ],
                  "texture": "#0"
                }
              }
            }
          ],
          "display": {
            "fixed": {
              "scale": [
                1,
                1,
                1
              ]
            }
          }
        }
        """;

    /**
     * Design made only of block parts, so it needs no resource pack. The designs README defines
     * offsets as blocks from the cell centre, and the body's numbers show why they matter. Its
     * centre is 0.15 below the cell centre and its height is 0.7, so its bottom lies at minus 0.15
     * minus 0.35, which is minus 0.5: exactly the cell floor. The 45 degree turn is about Y and
     * does not change that vertical extent.
     */
    private static final String EXAMPLE_CRYSTAL = """
        // PLANTILLA (el "_" inicial la desactiva). Para usarla: copia este archivo como "crystal.jsonc" y pon
        //     "design": "crystal"
        // en un recurso de config.jsonc (con "advanced_visuals": true). Solo usa bloques vanilla: no requiere resource pack.
        {
          "parts": [
            // Cuerpo: un bloque de amatista al 70 % girado 45° sobre Y, ligeramente hundido (offset y negativo).
            { "type": "block", "block": "minecraft:amethyst_block",
              "offset": [0.0, -0.15, 0.0], "scale": [0.7, 0.7, 0.7], "rotation": [0, 45, 0] },

            // Cristal pequeño inclinado encima, con luz fija 12 para que se vea incluso en una cueva oscura.
            { "type": "block", "block": "minecraft:budding_amethyst",
              "offset": [0.2, 0.25, 0.1], "scale": [0.35, 0.5, 0.35], "rotation": [10, 20, 15], "brightness": 12 }
          ],

          // Caja que se golpea para picar: cubre la celda entera.
          "hitbox": { "width": 1.0, "height": 1.0, "y_offset": 0.0 }
        }
        """;

    /**
     * Full reference configuration, kept identical to this text on every install call. It carries
     * the defaults: schema_version 4, advanced_visuals off and five resources. Weights run from
     * 100 for iron down to 1 for netherite, and cooldowns from 1800 seconds (30 minutes) to 5400
     * seconds (90 minutes). Netherite alone is limited to the nether, on netherrack, basalt or
     * blackstone. Because this file goes through overwrite, operators are told to copy settings
     * from it into config.jsonc rather than edit it.
     */
    private static final String EXAMPLE_CONFIG = """
        // ARCHIVO DE REFERENCIA generado por Rust Nodes: se regenera en cada arranque, NO lo edites.
        // Edita config.jsonc (y copia de aquí lo que necesites).
        // =====================================================================================================
        //  RUST NODES - configuración (config/rust_nodes/config.jsonc)
        // =====================================================================================================
        //  * Formato: JSON ESTRICTO con comentarios "//" (sin comas finales, sin comillas simples, sin claves repetidas).
        //  * Se lee al iniciar el servidor y con /rustnode reload. Compruébalo antes con /rustnode validate.
        //  * Se valida TODO antes de aplicar nada: claves mal escritas, tipos, bloques/ítems inexistentes, referencias rotas.
        //    Con errores no se aplica NADA: /rustnode reload conserva la configuración en uso, y al arrancar se usa la
        //    última configuración válida (config/rust_nodes/backup/last_good). Los nodos del mundo nunca se borran por un error.
        //  * Las claves que empiezan por "_" se ignoran: úsalas para tus propias anotaciones.
        //  * El archivo nunca se sobrescribe. Plantilla siempre actualizada: config.example.jsonc (misma carpeta).
        //  * Mod 100 % server-side: los jugadores NO necesitan instalar nada.
        //
        //  DÓNDE SE CONFIGURA CADA COSA
        //    config.jsonc          QUÉ es cada recurso y cómo se juega: ítem, cantidad, cooldown, peso, bloques válidos,
        //                          capa vertical (y_range), dimensiones, diseño visual elegido, ritmo de las tareas.
        //    datapack (worldgen)   DÓNDE y CUÁNTO en el mundo: biomas, densidad por chunk, rareza y envolvente de altura.
        //    designs/*.jsonc       CÓMO SE VE un nodo en modo fantasma: piezas 3D, tamaños, giros, hitbox.
        //    resource pack         los MODELOS/TEXTURAS propios que usan los diseños de tipo "item" (lo sirve tu servidor).
        // =====================================================================================================
        {
          "schema_version": 4,

          // ---------------------------------------------------------------------------------------------------
          //  ADMINISTRACIÓN
          // ---------------------------------------------------------------------------------------------------
          // true  = populate, fill y clear solo muestran una vista previa hasta que escribes "confirm" al final.
          // false = se ejecutan directamente (servidores de producción con administradores de confianza).
          //         Escribir "confirm" sigue siendo válido en ambos casos. pregenerate nunca pide confirmación.
          // Los comandos (populate, pregenerate, fill, clear) funcionan siempre, a demanda: no dependen de
          // generation.enabled ni de generation.chunk_loading_enabled.
          // /rustnode center fija un centro de referencia global para los comandos de radio (ver README).
          "require_confirmation": true,

          // ---------------------------------------------------------------------------------------------------
          //  RENDIMIENTO Y VISUALES
          // ---------------------------------------------------------------------------------------------------
          "performance": {
            // false = el nodo es un bloque físico vanilla.
            // true  = MODO FANTASMA: el nodo no es un bloque, es una entidad visual inerte (sin tick, sin colisión: se
            //         puede atravesar) más una caja de golpeo invisible. No deja ningún bloque en el mundo, no provoca
            //         actualizaciones de bloques ni de luz. Coste: una entidad por pieza del diseño (por defecto 1) + la hitbox.
            //         Con /rustnode reload los nodos cargados se recrean en el modo nuevo.
            "advanced_visuals": false,

            // Grietas y minado continuo (independiente de advanced_visuals):
            //   nodo físico   -> las grietas vanilla las dibuja el propio cliente.
            //   nodo fantasma -> mientras alguien lo pica, el nodo pasa a ser su bloque real: así se puede mantener pulsado
            //                    (progreso continuo, velocidad vanilla) y se ven las grietas reales. Al dejar de picar vuelve
            //                    a ser fantasma. Un cliente vanilla solo repite el ataque y dibuja grietas sobre BLOQUES.
            //   false         -> el nodo fantasma nunca se vuelve bloque: se pica a golpes (clic repetido), sin grietas.
            // En ambos modos, efecto de rotura (partículas + sonido) cuando el nodo se agota.
            "animation_cracks": true,

            // Modo fantasma: ticks sin picar tras los que el nodo vuelve a ser fantasma (4-40; 20 ticks = 1 segundo).
            // Con animation_cracks false es, además, el máximo de ticks entre dos golpes para seguir contando como "picando".
            "mining_grace_ticks": 10,

            // Cuántos chunks recién cargados se "instalan" (colocar/validar nodos) por tick. Valor bajo = menos picos.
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

            // true = no envía mensajes de chat al terminar (la BossBar sigue funcionando).
            "silent": false,

            // Tope de chunks por operación para pregenerate y clear.
            "max_chunks": 16384
          },

          // ---------------------------------------------------------------------------------------------------
          //  GENERACIÓN NATIVA (mundos nuevos y chunks que aún no existen)
          // ---------------------------------------------------------------------------------------------------
          //  Usa el pipeline de Minecraft: ConfiguredFeature -> PlacedFeature -> BiomeModifier de Forge.
          //  REGLA PRÁCTICA:
          //    ¿Dónde y cuánto? (biomas, nodos por chunk, rareza, envolvente de altura)  -> DATAPACK. El mod trae:
          //        data/rust_nodes/worldgen/placed_feature/overworld_nodes.json
          //        data/rust_nodes/worldgen/placed_feature/nether_nodes.json
          //      y puedes sustituirlos con un datapack propio (mismo namespace y nombre de archivo).
          //    ¿Qué recurso, con qué peso, sobre qué bloques y en qué capa vertical?       -> "resources" (abajo).
          //  La capa vertical de cada recurso (y_range) actúa DENTRO de la envolvente de altura del datapack: si el
          //  datapack solo genera entre Y 8 y 120, un y_range de -64 a 0 nunca producirá nada.
          "generation": {
            // INYECCIÓN NATIVA de Minecraft al generarse chunks nuevos (también al crear el mundo).
            // false = el worldgen nativo no coloca ningún nodo (no hace falta quitar el datapack).
            "enabled": true,

            // COLOCACIÓN EN CHUNKS NUEVOS EXPLORADOS EN CALIENTE que la inyección nativa no sirve. Es independiente de "enabled":
            //   - mundos PLANOS (superplano): Minecraft descarta las features de los biomas salvo que el mundo se creara con
            //     "features" activado, y los presets por defecto no lo activan; también en mundos vacíos o biomas fuera de
            //     los tags del BiomeModifier.
            //   - cualquier chunk nuevo si "enabled" es false (así puedes desactivar la inyección nativa y poblar solo al explorar).
            // El mod lo detecta por chunk (consulta las features reales del generador): donde la inyección nativa SÍ actúa
            // no hace nada, así que nunca duplica nodos. /rustnode status lo muestra por dimensión.
            // false = los chunks nuevos solo reciben lo que ponga la inyección nativa.
            "chunk_loading_enabled": true,

            // Dimensiones donde NO se generan nodos nuevos de forma automática (los comandos no se ven afectados).
            // Ej: ["minecraft:the_nether"]
            "disabled_dimensions": [],

            // Intentos por chunk (1-16) y banda vertical (distribución triangular) de chunk_loading_enabled. Un intento solo
            // coloca un nodo si el bloque de esa posición coincide con allowed_blocks del recurso sorteado a esa altura.
            // MUNDO PLANO: el terreno es muy fino (el superplano clásico llega hasta Y -61). Con el rango por defecto casi
            // todos los intentos caen en aire; pon por ejemplo "fallback_min_y": -64, "fallback_max_y": -58 y, en el
            // recurso, allowed_blocks con los bloques de las capas ("minecraft:grass_block", "minecraft:dirt") o con
            // "minecraft:air" para nodos suspendidos.
            "fallback_attempts_per_chunk": 1,
            "fallback_min_y": -64,
            "fallback_max_y": 256
          },

          // ---------------------------------------------------------------------------------------------------
          //  PREGENERACIÓN (/rustnode pregenerate ...): sin ajustes propios, se puede usar en cualquier momento.
          //  SOLO crea terreno, por lotes y sin bloquear el servidor (ritmo en "tasks"). Los chunks nuevos reciben los nodos
          //  que ponga el worldgen; los chunks que ya existían no cambian. Para poner nodos en chunks existentes usa
          //  populate (o populate ... generate si quieres crear también los que falten).
          // ---------------------------------------------------------------------------------------------------

          // ---------------------------------------------------------------------------------------------------
          //  POBLACIÓN (/rustnode populate ...) y ZONAS (/rustnode fill ...)
          // ---------------------------------------------------------------------------------------------------
          //  populate: pone nodos en una zona con la densidad del mundo. Sobre chunks ya generados vuelve a ejecutar la
          //  misma Feature nativa, por lotes pequeños. Sin "generate" los chunks que no existen se omiten; con
          //  "generate" se crean con el worldgen vanilla (que ya los puebla) sin duplicar nodos.
          //  Repetirlo sobre la misma zona es seguro: la semilla es determinista y no duplica nodos.
          //  fill: zona exacta estilo /fill. /rustnode fill <desde> <hasta> <recurso|mixed> <cantidad> reparte esa
          //  cantidad de nodos dentro del cuboide, solo sobre bloques que admite allowed_blocks del recurso.
          //  Es la herramienta para zonas de minería comunitaria sin tocar el resto del mapa.
          //  Los dos comandos comparten el tope de chunks y las dimensiones bloqueadas. Siempre disponibles a demanda.
          "population": {
            // Máximo de chunks en una sola operación de populate o fill (evita ejecuciones accidentales enormes).
            "max_chunks": 4096,

            // Rango vertical donde populate intenta colocar nodos (distribución triangular, igual que el worldgen).
            // fill no lo usa: la altura la marcan las esquinas del cuboide.
            "min_y": -64,
            "max_y": 256,

            // Intentos por chunk (1-16). Cada intento puede o no colocar un nodo según allowed_blocks.
            "attempts_per_chunk": 1,

            // true = carga chunks existentes que estén descargados (lectura de disco, sin generar).
            // false = solo procesa chunks que ya están cargados en memoria.
            // (Con "generate" siempre se lee el disco para distinguir chunks existentes de los que faltan.)
            "load_unloaded_chunks": true,

            // Dimensiones bloqueadas para populate.
            "disabled_dimensions": []
          },

          // ---------------------------------------------------------------------------------------------------
          //  PATRÓN BÁSICO (nodos de prueba; en modo fantasma, recursos sin "design")
          //  Para aspectos 3D propios usa designs/<nombre>.jsonc y referéncialo con "design" en el recurso.
          // ---------------------------------------------------------------------------------------------------
          "visual": {
            // Escala del modelo BlockDisplay (0.05 - 8).
            "model_scale": 1.0,

            // Distancia de render de las entidades, en bloques (4 - 128).
            "view_range": 32.0,

            // "despawn"          = el nodo desaparece durante el cooldown.
            // "static_exhausted" = el nodo se transforma en "exhausted_block" y se queda así, sin desaparecer, hasta que
            //                      termina el cooldown. Igual en los dos modos: con advanced_visuals false es un bloque real
            //                      (protegido: no se rompe ni explota mientras dura); con true es una entidad fantasma.
            "cooldown_behavior": "despawn",
            "exhausted_block": "minecraft:stone",

            // "custom" = usa la lista "pattern". "flat" = solo el bloque central.
            "pattern_mode": "custom",

            // Tamaño máximo (1-5) de la caja de interacción.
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
          //  La clave ("iron", "gold", ...) es el nombre interno del recurso. Puedes añadir los tuyos.
          //
          //  IDENTIFICADORES INTERNOS (no cambian nada de lo que configuras aquí)
          //    Cada recurso tiene una identidad propia, independiente del bloque de vainilla con que se dibuja:
          //      rust_nodes:<clave>      p. ej. rust_nodes:iron. Es la que guarda el mod en los chunks (clave "rust_nodes").
          //                              Los mundos anteriores, que guardaban solo "iron", se leen igual.
          //      custom_model_data       número estable derivado de ese id (rango 1000000+): úsalo en tu resource pack.
          //      etiqueta de entidad     rust_nodes.<clave> en todas las entidades del nodo: @e[tag=rust_nodes.iron]
          //      modelo sugerido         rust_nodes:node/<clave> (assets/rust_nodes/models/node/<clave>.json)
          //    "block" (p. ej. minecraft:iron_ore) es solo la SKIN predeterminada: lo que se ve si no hay diseño ni pack.
          //    Tu resource pack NO tiene que tocar minecraft:iron_ore (y así no afecta a las menas normales del mundo):
          //    crea designs/<clave>.jsonc (se enlaza solo por el nombre) con una pieza
          //      { "type": "item", "item": "minecraft:paper" }   <- sin custom_model_data usa el número propio del nodo
          //    y enlaza ese número en tu pack. La tabla con los valores reales de TU configuración está en
          //    config/rust_nodes/node_ids.txt (se regenera sola en cada carga; no la edites).
          //    La clave no se puede repetir ni colisionar en el identificador de modelo (/rustnode validate lo comprueba).
          //
          //  Modos de colocación y forma (visual.pattern): el nodo ocupa el bloque central y, con advanced_visuals false, sus
          //  brazos de "visual.pattern" (por defecto una cruz), tanto si nace del worldgen, de populate/pregenerate o de fill.
          //  Los brazos nunca cruzan el borde del chunk del centro (el centro se coloca para que el patrón quepa entero) y solo
          //  ocupan bloques que admite allowed_blocks. Con advanced_visuals true el patrón lo dibujan las entidades.
          //
          //    block                 bloque que representa al nodo.
          //    item                  objeto que recibe el jugador.
          //    amount_per_extraction cantidad por extracción (1-64).
          //    extractions           extracciones antes de agotarse (1-64).
          //    cooldown_seconds      segundos hasta que el nodo reaparece (0 = reaparece al instante).
          //    spawn_weight          peso relativo en el worldgen/populate (0 = no se genera de forma natural).
          //    dimensions            dimensiones donde puede existir (vacío = todas).
          //    allowed_blocks        LISTA DE BLOQUES VÁLIDOS: sobre qué bloques puede nacer el nodo.
          //    visual_blocks         bloques adicionales que cuentan como parte del nodo.
          //    y_range               (opcional) CAPA: { "min": -64, "max": 16 } = solo nace entre esas Y (ambas incluidas).
          //                          Sin y_range, el recurso puede nacer en toda la envolvente del datapack.
          //                          Varios recursos con capas distintas conviven: en cada Y se sortea solo entre los que aplican.
          //    design                (opcional, modo fantasma) nombre de un archivo designs/<nombre>.jsonc con el aspecto 3D.
          //                          Sin design se usa el patrón básico de "visual.pattern". Ver designs/README.txt.
          //
          //  allowed_blocks acepta:
          //    "minecraft:stone"          un bloque concreto (RuleTest nativo BlockMatchTest).
          //    "#minecraft:base_stone_overworld"  un tag de bloques (RuleTest nativo TagMatchTest).
          //    "minecraft:air"            aire; incluye también cave_air y void_air (cuevas).
          //    "minecraft:water"          agua (para nodos submarinos).
          //  Un nodo solo nace si el bloque que ocupa esa posición coincide con alguna entrada.
          //  Cambiar esta lista afecta a los chunks que se generen o pueblen DESPUÉS de recargar.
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
