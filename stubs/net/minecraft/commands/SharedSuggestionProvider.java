// Stand-in of the host's SharedSuggestionProvider (not the game's code).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests those of the texts that start with the typed prefix. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> texts, SuggestionsBuilder builder) {
        String prefix = builder.getRemainingLowerCase();
        for (String text : texts) {
            // Matches prefixes only; the game also matches right after each underscore.
            if (text.toLowerCase(java.util.Locale.ROOT).startsWith(prefix)) builder.suggest(text);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> m_82967_(String[] texts, SuggestionsBuilder builder) {
        return m_82970_(List.of(texts), builder);
    }
}
