/*
 * Builds a temporary game folder whose config.jsonc ends in a trailing comma and starts the game
 * there with no last good copy. It then checks that the broken file stays as written, that an
 * example file appears beside it and no backup is made, that status reports safe mode, and that
 * each of four world-changing tasks answers with the safe-mode refusal.
 */
package com.galbeza.rustnodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A broken config.jsonc at the first start, with no last good copy: safe mode. */
class SafeModeTest {
    @Test
    void aBrokenConfigWithNoBackupStartsInSafeModeWhereTasksRefuse() throws Exception {
        Path dir = Files.createTempDirectory("rustnodes");
        Path config = dir.resolve("config/rust_nodes/config.jsonc");
        Files.createDirectories(config.getParent());
        // The comma after 4 is what makes the text invalid JSONC.
        Files.writeString(config, "{ \"schema_version\": 4, }");
        Game game = Game.startIn(dir, false);
        assertEquals("{ \"schema_version\": 4, }", Files.readString(config));
        assertTrue(Files.isRegularFile(game.config("config.example.jsonc")));
        assertFalse(Files.exists(game.config("backup/last_good")));
        String status = game.run("/rustnode status");
        assertTrue(status.contains("Configuración: MODO SEGURO (valores por defecto). Corrige config.jsonc"), status);
        for (String task : List.of("pregenerate radius 1", "populate radius 1 confirm", "clear radius 1 confirm",
                "fill radius 2 iron 1 confirm")) {
            assertTrue(game.run("/rustnode " + task).contains("MODO SEGURO: config.jsonc es inválido y no hay copia válida."), task);
        }
    }
}
