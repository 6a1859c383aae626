package com.galbeza.rustnodes.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Valida y lee los textos JSONC de la configuración: JSON estricto con comentarios {@code //}.
 * Cada problema va al informe con su ruta ({@code resources.iron.cooldown_seconds}) o, si es de
 * sintaxis, con su línea y columna. Las claves que empiezan por {@code _} se ignoran en todos los
 * niveles.
 */
final class ConfigValidator {

    /** Nombre válido de un diseño (el archivo sin extensión): a-z, 0-9 y _, de 1 a 40 caracteres. */
    public static final Pattern DESIGN_NAME = Pattern.compile("[a-z0-9_]{1,40}");

    /** Above this many parts the designs README says validate warns about the cost. */
    private static final int PARTS_WARNING = 6;
    /** Settings.Visual.normalize keeps only this many pattern offsets. */
    private static final int MAX_PATTERN = 25;
    /** Fields that hold one of a fixed set of words. Case is ignored, as in Settings. */
    private static final Map<String, List<String>> CHOICES = Map.of(
            "cooldown_behavior", List.of("despawn", "static_exhausted"),
            "pattern_mode", List.of("custom", "flat"),
            "type", List.of("block", "item"));
    /**
     * Matches the "line L column C" text that Gson puts in its exception messages and in
     * JsonReader.toString().
     */
    private static final Pattern LOCATION = Pattern.compile("line (\\d+) column (\\d+)");
    /** Returned by convert when the value was rejected; the field then keeps its default. */
    private static final Object INVALID = new Object();

    /** A number written to a field, checked against the value normalize leaves there. */
    private record Bound(String path, Object owner, Field field, Object value) {
    }

    private ConfigValidator() {
    }

    /** Lee config.jsonc. Devuelve los ajustes ya normalizados, o null si el texto no da ajustes. */
    static Settings parseMain(String text, ValidationReport report) {
        // The empty path makes config.jsonc keys report from the root, as in
        // "resources.iron.cooldown_seconds".
        JsonObject root = readObject("config.jsonc", "", text, report);
        if (root == null) {
            return null;
        }
        Settings settings = new Settings();
        // Collects each scalar number as written, so the values normalize changes can be found
        // afterwards.
        List<Bound> bounds = new ArrayList<>();
        bind(settings, root, "", report, bounds);
        // Checked after bind so it sees the written version. A file without the key keeps the
        // Settings default.
        if (settings.schema_version < Settings.MIN_SCHEMA_VERSION) {
            report.error("schema_version", "versi\u00f3n " + settings.schema_version + " demasiado antigua: el m\u00ednimo es "
                    + Settings.MIN_SCHEMA_VERSION + ". Parte de config.example.jsonc (versi\u00f3n " + Settings.SCHEMA_VERSION + ").");
        }
        // Counted before normalize, which cuts the list to MAX_PATTERN and so loses the written
        // size.
        if (settings.visual.pattern.size() > MAX_PATTERN) {
            report.warn("visual.pattern", settings.visual.pattern.size() + " desplazamientos: solo se usan los "
                    + MAX_PATTERN + " primeros.");
        }
        // Must run after bind and before the loop below, which compares against what normalize
        // leaves.
        settings.normalize();
        // Every range is the one normalize clamps to, so any number it changed was out of range.
        // Values stay clamped, as documented, so this is only a warning.
        for (Bound bound : bounds) {
            Object now = get(bound.field(), bound.owner());
            // Boxed equals compares Integer with Integer and Float with Float. If normalize raised
            // a written 0 to 1, this reports "valor 0 fuera de rango; se usa 1.".
            if (!now.equals(bound.value())) {
                report.warn(bound.path(), "valor " + bound.value() + " fuera de rango; se usa " + now + ".");
            }
        }
        return settings;
    }

    /** Lee designs/&lt;name&gt;.jsonc. Devuelve el diseño, o null si el texto no da un diseño. */
    static Settings.Design parseDesign(String name, String text, ValidationReport report) {
        // Serves as both the file name and the key prefix, so reports read
        // "designs/name.parts[0].scale".
        String path = "designs/" + name;
        JsonObject root = readObject(path, path, text, report);
        if (root == null) {
            return null;
        }
        Settings.Design design = new Settings.Design();
        // The bounds are dropped. With no normalize step there is nothing to compare, so the
        // checks below report errors instead.
        bind(design, root, path, report, new ArrayList<>());
        // Designs are not normalized anywhere, so their out-of-range values are errors.
        int count = design.parts.size();
        if (count > Settings.Design.MAX_PARTS) {
            report.error(path + ".parts", count + " piezas: el m\u00e1ximo es " + Settings.Design.MAX_PARTS + ".");
        } else if (count > PARTS_WARNING) {
            report.warn(path + ".parts", count + " piezas: cada pieza es una entidad. Para formas complejas usa una "
                    + "sola pieza \"item\" con un modelo de resource pack.");
        }
        for (int i = 0; i < count; i++) {
            Settings.Part part = design.parts.get(i);
            String at = path + ".parts[" + i + "]";
            // The negated test also fails NaN. The break keeps it to one error per part, however
            // many components are bad.
            for (float scale : part.scale) {
                if (!(scale > 0 && scale <= 16)) {
                    report.error(at + ".scale", "cada valor debe ser mayor que 0 y como m\u00e1ximo 16.");
                    break;
                }
            }
            // Null is allowed and means world light. Both 0 and 15 are valid.
            if (part.brightness != null && (part.brightness < 0 || part.brightness > 15)) {
                report.error(at + ".brightness", "debe estar entre 0 y 15 (u omitirse para usar la luz del mundo).");
            }
        }
        // Width and height must be at least 0.05, so a zero-size hitbox is an error.
        checkRange(path + ".hitbox.width", design.hitbox.width, 0.05F, 16, report);
        checkRange(path + ".hitbox.height", design.hitbox.height, 0.05F, 16, report);
        checkRange(path + ".hitbox.y_offset", design.hitbox.y_offset, -8, 8, report);
        return design;
    }

    /** Bloques de las piezas "block" e ítems de las piezas "item" que no existen. */
    static void checkDesignRegistries(String name, Settings.Design design, ValidationReport report) {
        // Paths use the same parts[i] index as parseDesign, so both reports point at the same
        // part.
        for (int i = 0; i < design.parts.size(); i++) {
            Settings.Part part = design.parts.get(i);
            String at = "designs/" + name + ".parts[" + i + "]";
            // A part with an unknown type already has its error; nothing is looked up for it.
            if ("block".equalsIgnoreCase(part.type) && !isBlock(part.block)) {
                report.error(at + ".block", "bloque desconocido: '" + part.block + "'.");
            } else if (part.isItem() && !isItem(part.item)) {
                report.error(at + ".item", "\u00edtem desconocido: '" + part.item + "'.");
            }
        }
    }

    /**
     * Referencias de los recursos: bloques, tags y diseños. El block y el item de cada recurso los
     * comprueba NodeCatalog.build, que los anota como error bajo {@code resources.<clave>}.
     */
    static void checkAgainstRegistries(Settings settings, Map<String, Settings.Design> designs, ValidationReport report) {
        // The id is trimmed before lookup, so spaces around a written id are not an error.
        if (!isBlock(settings.visual.exhausted_block)) {
            report.error("visual.exhausted_block", "bloque desconocido: '" + settings.visual.exhausted_block + "'.");
        }
        for (Map.Entry<String, Settings.Resource> entry : settings.resources.entrySet()) {
            String at = "resources." + entry.getKey();
            Settings.Resource resource = entry.getValue();
            for (String id : resource.allowed_blocks) {
                // A leading # marks a tag and is stripped before lookup: "#ns:name" is looked up
                // as "ns:name".
                if (id.startsWith("#") && !isBlockTag(id.substring(1))) {
                    report.error(at + ".allowed_blocks", "tag de bloques desconocido: '" + id + "'.");
                } else if (!id.startsWith("#") && !isBlock(id)) {
                    report.error(at + ".allowed_blocks", "bloque desconocido: '" + id + "'.");
                }
            }
            for (String id : resource.visual_blocks) {
                if (!isBlock(id)) {
                    report.error(at + ".visual_blocks", "bloque desconocido: '" + id + "'.");
                }
            }
            // normalize already turned a blank design into null and trimmed the rest.
            if (resource.design != null && !designs.containsKey(resource.design)) {
                report.error(at + ".design", "no hay ning\u00fan dise\u00f1o cargado llamado '" + resource.design
                        + "' (designs/" + resource.design + ".jsonc no existe o no se pudo leer).");
            }
        }
    }

    /**
     * Parses the text into a tree, or returns null after reporting why it could not. Comment
     * stripping keeps every line and column, so Gson's positions match the file.
     */
    @SuppressWarnings("deprecation")
    private static JsonObject readObject(String file, String path, String text, ValidationReport report) {
        // On null, the first syntax problem has already been reported.
        String json = stripComments(file, text, report);
        if (json == null) {
            return null;
        }
        JsonElement root;
        try {
            JsonReader in = new JsonReader(new StringReader(json));
            // setLenient rather than setStrictness, which the game's own Gson 2.10 does not have.
            in.setLenient(false);
            root = read(in, path, report);
            // Anything after the first value, such as a second object, is a syntax error. The
            // reader's toString carries the position for location.
            if (in.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException(in.toString());
            }
        } catch (IOException | IllegalStateException exception) {
            report.error(file, "error de sintaxis JSON" + location(exception.getMessage())
                    + ": revisa comas, comillas, dos puntos y llaves cerca de ese punto.");
            return null;
        }
        // Valid JSON that is not an object, such as [1] or 3, ends here.
        if (!root.isJsonObject()) {
            report.error(file, "el contenido debe ser un objeto JSON entre llaves { ... }.");
            return null;
        }
        return root.getAsJsonObject();
    }

    /**
     * Blanks out // comments outside strings. The same pass finds the two mistakes strict JSON
     * names in the header, a trailing comma and single quotes, so they get a clear message. Only
     * the first syntax problem is reported, as any parser would.
     */
    private static String stripComments(String file, String text, ValidationReport report) {
        // Edited in place so every character keeps its offset. Columns count chars, so a tab
        // counts as one column.
        char[] chars = text.toCharArray();
        boolean inString = false;
        int line = 1;
        int lineStart = 0;
        // Location text of a comma not yet followed by another token, or null.
        String comma = null;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\n') {
                // JSON strings cannot span lines, so a missing quote never hides later comments.
                line++;
                lineStart = i + 1;
                inString = false;
            } else if (inString) {
                // A backslash skips the next char so \" does not close the string. It never skips
                // a newline, which must still count the line.
                if (c == '\\' && i + 1 < chars.length && chars[i + 1] != '\n') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '/' && i + 1 < chars.length && chars[i + 1] == '/') {
                // Blanking with spaces instead of removing keeps later columns right. The newline
                // itself is left for the loop to count.
                while (i < chars.length && chars[i] != '\n') {
                    chars[i++] = ' ';
                }
                i--;
            } else if (!Character.isWhitespace(c)) {
                // Example: in [1, 2, ] the ] finds the comma still pending, and the error names
                // the comma's position.
                if (comma != null && (c == '}' || c == ']')) {
                    report.error(file, "coma final no permitida" + comma + " (JSON estricto: quita la \u00faltima coma).");
                    return null;
                }
                // Only reached outside strings. An apostrophe inside "..." is consumed by the
                // string branch.
                if (c == '\'') {
                    report.error(file, "comillas simples no permitidas" + at(line, i - lineStart + 1)
                            + ": usa comillas dobles \"...\".");
                    return null;
                }
                // Whitespace and comments between a comma and the closing bracket keep it pending.
                comma = c == ',' ? at(line, i - lineStart + 1) : null;
                inString = c == '"';
            }
        }
        return new String(chars);
    }

    /** Reads one value into a tree, reporting repeated keys and skipping the ignored _ keys. */
    private static JsonElement read(JsonReader in, String path, ValidationReport report) throws IOException {
        // Built token by token instead of with a tree parser, so repeated keys can be reported and
        // _ keys dropped before bind sees them.
        switch (in.peek()) {
            case BEGIN_OBJECT -> {
                JsonObject object = new JsonObject();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    String at = join(path, key);
                    if (key.startsWith("_")) {
                        in.skipValue();
                    } else if (object.has(key)) {
                        report.error(at, "clave repetida" + location(in.toString()) + ".");
                        in.skipValue();
                    } else {
                        object.add(key, read(in, at, report));
                    }
                }
                in.endObject();
                return object;
            }
            case BEGIN_ARRAY -> {
                JsonArray array = new JsonArray();
                in.beginArray();
                while (in.hasNext()) {
                    // array.size() is the index the next element will take, giving paths like
                    // parts[2].
                    array.add(read(in, path + "[" + array.size() + "]", report));
                }
                in.endArray();
                return array;
            }
            case STRING -> {
                return new JsonPrimitive(in.nextString());
            }
            case NUMBER -> {
                try {
                    // BigDecimal keeps the written number exactly, so intValueExact can accept 2.0
                    // and 1e3 but reject 2.5 and 3000000000.
                    return new JsonPrimitive(new BigDecimal(in.nextString()));
                } catch (NumberFormatException exception) {
                    // Gson accepts exponents that BigDecimal cannot hold, such as 1e9999999999.
                    throw new IOException(in.toString(), exception);
                }
            }
            case BOOLEAN -> {
                return new JsonPrimitive(in.nextBoolean());
            }
            case NULL -> {
                in.nextNull();
                return JsonNull.INSTANCE;
            }
            default -> throw new IOException(in.toString());
        }
    }

    /** Copies every key of json onto the public field of the same name, reporting what does not fit. */
    private static void bind(Object target, JsonObject json, String path, ValidationReport report, List<Bound> bounds) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String at = join(path, entry.getKey());
            // Only public instance fields match, so a key naming a static constant such as
            // MAX_PARTS is reported as unknown.
            Field field = field(target.getClass(), entry.getKey());
            if (field == null) {
                report.error(at, "clave desconocida (\u00bfest\u00e1 bien escrita?).");
                continue;
            }
            // null is only accepted where the field is optional, that is, where its default is null.
            Object value = convert(field.getGenericType(), entry.getValue(), get(field, target) == null, at, report, bounds);
            // The error is already reported, and the field keeps its default.
            if (value == INVALID) {
                continue;
            }
            // Looked up by field name, so every field called "type" at any depth is checked. Case
            // is ignored: "DESPAWN" passes.
            List<String> choices = CHOICES.get(field.getName());
            if (choices != null && !choices.contains(((String) value).toLowerCase(Locale.ROOT))) {
                report.error(at, "valor desconocido '" + value + "': usa " + String.join(" o ", choices) + ".");
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
            // Only scalar fields are recorded. Numbers inside lists, maps and float[] are not
            // compared after normalize.
            if (value instanceof Number) {
                bounds.add(new Bound(at, target, field, value));
            }
        }
    }

    /** Turns a JSON value into the Java type of a Settings field, or reports it and returns INVALID. */
    private static Object convert(Type type, JsonElement json, boolean nullable, String path,
                                  ValidationReport report, List<Bound> bounds) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType generic ? generic.getRawType() : type);
        JsonPrimitive primitive = json.isJsonPrimitive() ? json.getAsJsonPrimitive() : null;
        boolean number = primitive != null && primitive.isNumber();
        // A null where the default is not null falls through to the type error.
        if (json.isJsonNull() && nullable) {
            return null;
        } else if (raw == boolean.class && primitive != null && primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if ((raw == int.class || raw == Integer.class) && number) {
            try {
                return primitive.getAsBigDecimal().intValueExact();
            } catch (ArithmeticException exception) {
                // Falls through to the type error: a fraction, or beyond the int range.
            }
        } else if (raw == float.class && number && Float.isFinite(primitive.getAsFloat())) {
            return primitive.getAsFloat();
        } else if (raw == String.class && primitive != null && primitive.isString()) {
            return primitive.getAsString();
        } else if (raw == float[].class && json.isJsonArray() && json.getAsJsonArray().size() == 3) {
            float[] result = new float[3];
            for (int i = 0; i < 3; i++) {
                Object value = convert(float.class, json.getAsJsonArray().get(i), false, path + "[" + i + "]", report, bounds);
                if (value == INVALID) {
                    return INVALID;
                }
                result[i] = (Float) value;
            }
            return result;
        } else if (raw == List.class && json.isJsonArray()) {
            // The field must be declared with its element type, or this cast fails.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            JsonArray array = json.getAsJsonArray();
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // Dropped elements leave gaps in the reported indexes, which stay those of the
                // file.
                Object value = convert(element, array.get(i), false, path + "[" + i + "]", report, bounds);
                if (value != INVALID) {
                    result.add(value);
                }
            }
            return result;
        } else if (raw == Map.class && json.isJsonObject()) {
            // Map keys are always JSON names, so only the value type, argument 1, is converted.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object value = convert(element, entry.getValue(), false, join(path, entry.getKey()), report, bounds);
                if (value != INVALID) {
                    result.put(entry.getKey(), value);
                }
            }
            return result;
        } else if (raw.getEnclosingClass() == Settings.class && json.isJsonObject()) {
            try {
                Object result = raw.getDeclaredConstructor().newInstance();
                bind(result, json.getAsJsonObject(), path, report, bounds);
                return result;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
        report.error(path, "tipo incorrecto: se esperaba " + describe(raw) + ".");
        return INVALID;
    }

    private static String describe(Class<?> type) {
        if (type == boolean.class) return "true o false";
        if (type == int.class || type == Integer.class) return "un n\u00famero entero";
        if (type == float.class) return "un n\u00famero";
        if (type == String.class) return "un texto entre comillas";
        if (type == float[].class) return "una lista de 3 n\u00fameros [x, y, z]";
        if (type == List.class) return "una lista [ ... ]";
        return "un objeto { ... }";
    }

    /** The public instance field named key, or null. Static constants such as MAX_PARTS do not count. */
    private static Field field(Class<?> type, String key) {
        try {
            Field field = type.getField(key);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException exception) {
            return null;
        }
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void checkRange(String path, float value, float min, float max, ValidationReport report) {
        // Written negated so NaN also fails.
        if (!(value >= min && value <= max)) {
            report.error(path, "valor " + value + " fuera de rango: debe estar entre " + min + " y " + max + ".");
        }
    }

    private static String join(String path, String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    /** " en la línea L, columna C" from a Gson message or JsonReader.toString(), or "" if absent. */
    private static String location(String message) {
        Matcher matcher = LOCATION.matcher(message == null ? "" : message);
        return matcher.find() ? at(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))) : "";
    }

    private static String at(int line, int column) {
        return " en la l\u00ednea " + line + ", columna " + column;
    }

    private static boolean isBlock(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.trim());
        return location != null && ForgeRegistries.BLOCKS.containsKey(location);
    }

    private static boolean isItem(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.trim());
        return location != null && ForgeRegistries.ITEMS.containsKey(location);
    }

    private static boolean isBlockTag(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.trim());
        return location != null
                && ForgeRegistries.BLOCKS.tags().isKnownTagName(TagKey.m_203882_(Registries.f_256747_, location));
    }
}
