// Stand-in for Brigadier's ArgumentBuilder (not served here): collects children, command,
// requirement and redirect, then builds the node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    protected Command<S> command;
    protected Predicate<S> requirement = s -> true;
    protected CommandNode<S> target;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command)      { this.command = command; return getThis(); }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return getThis(); }
    public T redirect(CommandNode<S> target)   { this.target = target; return getThis(); }

    /** Hands the collected children on to the built node. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : arguments.getChildren()) node.addChild(child);
        return node;
    }

    public abstract CommandNode<S> build();
}
