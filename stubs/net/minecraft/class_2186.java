// Stand-in for Minecraft's EntityArgumentType (class_2186): one player, named, who must be online.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {}

    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, class_2300.class).playerName;
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a plain name is read here, so "@p" fails, while Minecraft's type also accepts
        // selectors and UUIDs.
        String playerName = reader.readUnquotedString();
        if (reader.getCursor() == start) throw new CommandSyntaxException("Player name expected at position " + start);
        return new class_2300(playerName);
    }
}
