// Stand-in of Brigadier's CommandDispatcher (not its code): registers literal trees, runs a command line
// against them and lists suggestions for a partial one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /**
     * Returns the builder it was given; Brigadier's register builds the tree and returns the
     * resulting literal node instead.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    /** Parses and runs one command line (without the leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> top = new ArrayList<>(roots.values());
        Parse<S> parse = parse(top, new StringReader(input), source, new HashMap<>());
        if (parse.command == null) throw parse.error;
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    private record Parse<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) { }

    private Parse<S> parse(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String word = reader.readWord();
        reader.setCursor(start);
        // Failures carry fixed Spanish text with no cursor position, where Brigadier throws its
        // built-in unknown-command and argument exceptions that report where reading stopped.
        CommandSyntaxException error = fail("Comando desconocido o incompleto: " + reader.getString());
        // A literal that matches the word exactly is the only branch taken, as in the host.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                reader.setCursor(start + word.length());
                return descend(child, reader, source, new HashMap<>(arguments));
            }
        }
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> copy = new HashMap<>(arguments);
            try {
                copy.put(argument.getName(), argument.getType().parse(reader));
            } catch (CommandSyntaxException invalid) {
                error = invalid;
                continue;
            }
            Parse<S> parse = descend(child, reader, source, copy);
            if (parse.command != null) return parse;
            error = parse.error;
        }
        return new Parse<>(null, arguments, error);
    }

    private Parse<S> descend(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? new Parse<>(node.getCommand(), arguments, null)
                    : new Parse<>(null, arguments, fail("Comando incompleto: " + reader.getString()));
        }
        if (reader.peek() != ' ') return new Parse<>(null, arguments, fail("Argumento no válido en: " + reader.getRemaining()));
        reader.setCursor(reader.getCursor() + 1);
        return parse(node.getChildren(), reader, source, arguments);
    }

    /** Suggestions for the last (partial) word of a command line (without the leading slash). */
    public List<String> suggest(String input, S source) {
        List<String> result = new ArrayList<>();
        collect(new ArrayList<>(roots.values()), input, 0, source, new HashMap<>(), result);
        return result;
    }

    @SuppressWarnings("unchecked")
    private void collect(List<ArgumentBuilder<S, ?>> children, String input, int start, S source,
                         Map<String, Object> arguments, List<String> result) {
        int space = input.indexOf(' ', start);
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (space < 0) {
                String prefix = input.substring(start);
                try {
                    if (child instanceof LiteralArgumentBuilder<?> literal) {
                        // Case-sensitive here; Brigadier compares the literal with the typed
                        // prefix in lower case.
                        if (literal.getLiteral().startsWith(prefix)) result.add(literal.getLiteral());
                    } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                        for (String text : ((com.mojang.brigadier.suggestion.SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(
                                new CommandContext<>(source, arguments), new SuggestionsBuilder(prefix)).join().texts()) {
                            if (!result.contains(text)) result.add(text);
                        }
                    }
                } catch (CommandSyntaxException ignored) {
                    // A provider that fails offers nothing.
                }
                continue;
            }
            Map<String, Object> copy = new HashMap<>(arguments);
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (!literal.getLiteral().equals(input.substring(start, space))) continue;
                reader.setCursor(space);
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    copy.put(argument.getName(), argument.getType().parse(reader));
                } catch (CommandSyntaxException invalid) {
                    continue;
                }
            }
            if (reader.canRead() && reader.peek() == ' ') {
                collect(child.getChildren(), input, reader.getCursor() + 1, source, copy, result);
            }
        }
    }

    private static CommandSyntaxException fail(String text) {
        return new SimpleCommandExceptionType(() -> text).create();
    }
}
