package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A broken config.jsonc at the first start, with a last good copy: the copy is used. The folder is prepared
 * as a good earlier run leaves it, because a restart inside one JVM keeps the config in use instead.
 */
class BackupFallbackTest {
    @Test
    void aBrokenConfigAtStartFallsBackToTheLastGoodCopy() throws Exception {
        Path dir = Files.createTempDirectory("rustnodes");
        Path config = dir.resolve("config/rust_nodes/config.jsonc");
        Files.createDirectories(config.resolveSibling("backup/last_good/designs"));
        Files.writeString(config.resolveSibling("backup/last_good/config.jsonc"),
                "{ \"schema_version\": 4, \"require_confirmation\": false }");
        // Single quotes make this file fail validation at startup.
        Files.writeString(config, "{ 'schema_version': 4 }");
        Game game = Game.startIn(dir, false);
        String out = game.run("/rustnode status", "/rustnode list");
        assertTrue(out.contains("Configuración en uso: última configuración válida (backup/last_good)"), out);
        // "confirmación: no" shows that the copy's require_confirmation was loaded, not a default.
        assertTrue(out.contains("confirmación: no") && out.contains("Recursos (5):"), out);
        // The broken file is left exactly as written.
        assertEquals("{ 'schema_version': 4 }", Files.readString(config));
    }
}
