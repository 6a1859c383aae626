/*
 * Checks ConfigValidator against short JSON texts: each test parses into the report field and
 * asserts on the paths and messages of the errors and warnings collected. Syntax faults give a
 * null Settings with one error, while key, type, range, choice and registry faults are reported
 * per path and parsing still returns settings holding defaults or clamped values. The shipped
 * default and example texts must pass every check with no issue.
 */
package com.galbeza.rustnodes.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigValidatorTest {

    /**
     * JUnit makes a new instance for each test by default, so each test starts with an empty
     * report.
     */
    private final ValidationReport report = new ValidationReport();

    /** Backticks stand for double quotes, to keep the JSON in the tests readable. */
    private static String json(String text) {
        return text.replace('`', '"');
    }

    private Settings main(String text) {
        return ConfigValidator.parseMain(json(text), report);
    }

    private static List<String> paths(List<ValidationReport.Issue> issues) {
        return issues.stream().map(ValidationReport.Issue::path).toList();
    }

    /**
     * Fails unless the report holds exactly one issue, and returns the first error's message; a
     * lone warning would make get(0) throw.
     */
    private String onlyError() {
        assertEquals(1, report.all().size(), report.all().toString());
        return report.errors().get(0).message();
    }

    /**
     * Reads a static String field by reflection, even when it is private.
     */
    private static String constant(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    void syntaxErrorGivesLineAndColumn() {
        assertNull(main("{\n  `schema_version`: 4\n  `tasks`: {}\n}"));
        assertTrue(onlyError().contains("l\u00ednea 3, columna"), report.all().toString());
    }

    @Test
    void trailingCommaIsReportedAtTheComma() {
        assertNull(main("{\n `tasks`: { `silent`: true, // nota\n }\n}"));
        String message = onlyError();
        // Column 27 is the comma itself: after a space, the 7-character quoted tasks, a colon, a
        // space, the brace at 11, a space, the 8-character quoted silent ending at 20, a colon and
        // a space, true fills 23 to 26.
        assertTrue(message.contains("coma final") && message.contains("l\u00ednea 2, columna 27"), message);
    }

    @Test
    void singleQuotesAreRejected() {
        assertNull(main("{ 'schema_version': 4 }"));
        assertTrue(onlyError().contains("comillas simples"));
    }

    @Test
    void duplicateKeyIsAnErrorAtItsPath() {
        assertNotNull(main("{`tasks`: {`silent`: true,\n `silent`: false}}"));
        assertTrue(onlyError().contains("l\u00ednea 2"));
        assertEquals(List.of("tasks.silent"), paths(report.errors()));
    }

    @Test
    void unknownKeysAreReportedWithTheirFullPath() {
        main("{`resources`: {`iron`: {`y_range`: {`mni`: 0}}}, `visual`: {`pattern`: [{`w`: 1}]}}");
        assertEquals(List.of("resources.iron.y_range.mni", "visual.pattern[0].w"), paths(report.errors()));
    }

    @Test
    void wrongTypesAreReportedPerPathAndKeepTheDefault() {
        Settings settings = main("{`tasks`: {`batch_chunks`: `2`, `delay_ticks`: 1.5}, `require_confirmation`: null}");
        // A quoted number, a fraction for an integer and null each fail their own type check;
        // batch_chunks then stays at its default, 1.
        assertEquals(List.of("tasks.batch_chunks", "tasks.delay_ticks", "require_confirmation"), paths(report.errors()));
        assertEquals(1, settings.tasks.batch_chunks);
    }

    @Test
    void underscoreKeysAreIgnoredAtEveryLevel() {
        // Keys starting with an underscore are skipped, even a duplicated one and a whole resource
        // with unknown keys inside.
        Settings settings = main("{`_nota`: 1, `tasks`: {`_x`: [1], `_x`: 2}, `resources`: {`_plantilla`: {`bloque`: 0}}}");
        assertEquals(List.of(), report.all());
        assertTrue(settings.resources.isEmpty());
    }

    @Test
    void outOfRangeValuesWarnAndAreClamped() {
        Settings settings = main("{`tasks`: {`batch_chunks`: 9}, `visual`: {`model_scale`: 0.01}}");
        assertFalse(report.hasErrors());
        assertEquals(List.of("tasks.batch_chunks", "visual.model_scale"), paths(report.warnings()));
        // 9 is clamped down to 4 and 0.01 up to 0.05, and both only warn.
        assertEquals(4, settings.tasks.batch_chunks);
        assertEquals(0.05F, settings.visual.model_scale);
    }

    @Test
    void schemaVersionBelowMinimumIsAnError() {
        main("{`schema_version`: 1}");
        assertEquals(List.of("schema_version"), paths(report.errors()));
    }

    @Test
    void unknownChoiceIsAnError() {
        main("{`visual`: {`cooldown_behavior`: `vanish`, `pattern_mode`: `FLAT`}}");
        assertEquals(List.of("visual.cooldown_behavior"), paths(report.errors()));
    }

    @Test
    void designLimits() {
        String part = "{`block`: `minecraft:stone`}";
        // Seven parts (six copies plus one) only warn on parts, while the last part's zero scale
        // and brightness 16 and both hitbox values are errors; seventeen parts, below, is an
        // error.
        ConfigValidator.parseDesign("d", json("{`parts`: [" + (part + ",").repeat(6)
                + "{`scale`: [0, 1, 1], `brightness`: 16}], `hitbox`: {`width`: 20, `y_offset`: -9}}"), report);
        assertEquals(List.of("designs/d.parts"), paths(report.warnings()));
        assertEquals(List.of("designs/d.parts[6].scale", "designs/d.parts[6].brightness", "designs/d.hitbox.width",
                "designs/d.hitbox.y_offset"), paths(report.errors()));
        ValidationReport tooMany = new ValidationReport();
        ConfigValidator.parseDesign("d", json("{`parts`: [" + (part + ",").repeat(16) + part + "]}"), tooMany);
        assertEquals(List.of("designs/d.parts"), paths(tooMany.errors()));
    }

    @Test
    void shippedTextsValidateClean() throws ReflectiveOperationException {
        // Both shipped designs are parsed under the name d and kept by constant name for the
        // registry check of the main texts.
        Map<String, Settings.Design> designs = new LinkedHashMap<>();
        for (String name : List.of("EXAMPLE_CRYSTAL", "EXAMPLE_MODEL_DESIGN")) {
            Settings.Design design = ConfigValidator.parseDesign("d", constant(ConfigExamples.class, name), report);
            ConfigValidator.checkDesignRegistries("d", design, report);
            designs.put(name, design);
        }
        for (String text : List.of(constant(RustNodesConfig.class, "DEFAULT_CONFIG_JSONC"),
                constant(ConfigExamples.class, "EXAMPLE_CONFIG"))) {
            Settings settings = ConfigValidator.parseMain(text, report);
            ConfigValidator.checkAgainstRegistries(settings, designs, report);
            assertEquals(5, settings.resources.size());
        }
        assertEquals(List.of(), report.all());
    }

    @Test
    void registryChecksReportEachUnknownReference() {
        Settings settings = main("{`visual`: {`exhausted_block`: `minecraft:nope`}, `resources`: {`x`: {"
                + "`allowed_blocks`: [`stone`, `#minecraft:base_stone_overworld`, `minecraft:nope`, `#minecraft:nope`],"
                + "`visual_blocks`: [`nope`], `design`: `ghost`}}}");
        Settings.Design design = ConfigValidator.parseDesign("d", json("{`parts`: [{`block`: `minecraft:nope`},"
                + "{`type`: `item`, `item`: `minecraft:nope`}]}"), report);
        ConfigValidator.checkDesignRegistries("d", design, report);
        ConfigValidator.checkAgainstRegistries(settings, Map.of("d", design), report);
        // Design issues come first because they are checked first; allowed_blocks appears twice,
        // for the unknown block and the unknown tag, while stone and the existing tag pass, and
        // ghost is unknown as only d is given.
        assertEquals(List.of("designs/d.parts[0].block", "designs/d.parts[1].item", "visual.exhausted_block",
                "resources.x.allowed_blocks", "resources.x.allowed_blocks", "resources.x.visual_blocks",
                "resources.x.design"), paths(report.errors()));
        assertTrue(report.errors().get(4).message().contains("tag"));
    }
}
