// Stand-in for Brigadier's LiteralCommandNode (not served here): a fixed word such as "sell".
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        String rest = reader.getString().substring(reader.getCursor());
        // This stub returns false on a mismatch, while Brigadier's public literal parse throws a
        // syntax exception.
        if (!rest.startsWith(literal) || (rest.length() > literal.length() && rest.charAt(literal.length()) != ' '))
            return false;
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
