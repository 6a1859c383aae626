// Stand-in of Brigadier's Suggestions (not its code): a list of texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> texts) {
}
