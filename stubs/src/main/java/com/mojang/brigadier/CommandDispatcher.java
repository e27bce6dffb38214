// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing and running.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks the tree word by word; a literal that matches wins over an argument of the same node. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        ArgumentBuilder<S, ?> node = root;
        try {
            while (true) {
                reader.skipSpace();
                if (!reader.canRead()) break;
                ArgumentBuilder<S, ?> next = null;
                for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                    if (child instanceof LiteralArgumentBuilder<?> && child.canUse(source) && child.parse(reader, context)) {
                        next = child;
                        break;
                    }
                }
                if (next == null) {
                    for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                        // Only the first usable argument child is tried, and its error ends
                        // parsing; Brigadier tries each argument child.
                        if (!(child instanceof LiteralArgumentBuilder<?>) && child.canUse(source)) {
                            child.parse(reader, context);
                            next = child;
                            break;
                        }
                    }
                }
                if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + command);
                node = next;
            }
            // Brigadier's parse does not fail here; it reports an unknown or incomplete command
            // from execute.
            if (node == root || node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + command);
            }
            context.withCommand(node.getCommand());
            return new ParseResults<>(context, reader, null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(context, reader, e);
        }
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        return parse.getContext().getCommand().run(parse.getContext().build());
    }
}
