// Stand-in for Brigadier's CommandDispatcher (not served here): holds the command tree, parses a
// line through it node by node and runs the command of the last node matched.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Registering a name twice replaces the earlier node here; Brigadier merges the command
        // and children into it.
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Input without the leading "/". */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected a space after the argument at position " + reader.getCursor());
                reader.skip();
            }
            CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
            node = next(parent, reader, context, source);
        }
        if (node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /** A literal that matches the next word wins; otherwise the first argument that reads. */
    private CommandNode<S> next(CommandNode<S> parent, StringReader reader, CommandContext<S> context, S source)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : parent.getChildren()) {
            reader.setCursor(start);
            if (child instanceof LiteralCommandNode && child.canUse(source) && child.parse(reader, context)) return child;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : parent.getChildren()) {
            reader.setCursor(start);
            if (child instanceof LiteralCommandNode || !child.canUse(source)) continue;
            try {
                // The first argument that reads wins, with no backtracking; Brigadier parses every
                // matching branch and keeps the best.
                if (child.parse(reader, context)) return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (error != null) throw error;
        throw new CommandSyntaxException("Unknown command or argument at position " + start + ": "
                + reader.getString().substring(start));
    }
}
