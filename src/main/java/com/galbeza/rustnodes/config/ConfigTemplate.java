/*
 * Holds the default config file as one Java text block. It is strict JSON with "//" comments in
 * Spanish, at schema_version 4. It covers admin confirmation, performance and ghost visuals, task
 * pacing, native and chunk-load generation, populate and fill limits, the basic visual pattern,
 * and five resources. The embedded comments document each key, its allowed range, and which of
 * config, datapack, designs or resource pack controls each concern. Nothing in this class parses
 * or writes the text; it only exposes the string to its own package.
 */
package com.galbeza.rustnodes.config;

/**
 * The documented config template. JSONC dialect: STRICT JSON plus "//"
 * comments — no trailing commas, no single-quoted strings, no duplicate keys.
 * Keys starting with '_' are ignored: use them for your own annotations.
 */
final class ConfigTemplate {

    /**
     * The closing delimiter sits at column 0, so no indentation is stripped and the string ends
     * with a newline after the final brace. The commented-out options such as y_range begin with
     * ", " inside the comment, so uncommenting them after "visual_blocks": [] still gives JSON
     * without trailing commas. Worked numbers: the cooldowns 1800/2400/3600/5400 s are 30/40/60/90
     * minutes. The overworld weights sum to 100+50+5+2 = 157, so iron is 100/157 of that pool.
     * mining_grace_ticks 10 is half a second at 20 ticks per second.
     */
    static final String TEXT = """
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
  //  Para aspectos 3D propios usa designs/<nombre>.jsonc y refiérencialo con "design" en el recurso.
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

    /**
     * The private constructor means the class serves only as a holder for TEXT and cannot be
     * instantiated from outside.
     */
    private ConfigTemplate() {}
}
