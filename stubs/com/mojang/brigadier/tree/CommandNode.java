// Stand-in for Brigadier's CommandNode (not served here): one node of the command tree, with its
// children, its command, its requirement and an optional redirect.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    /** Reads this node's token at the cursor into the context; false when it does not match. */
    public abstract boolean parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    public Command<S> getCommand()             { return command; }
    public CommandNode<S> getRedirect()        { return redirect; }
    public boolean canUse(S source)            { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
