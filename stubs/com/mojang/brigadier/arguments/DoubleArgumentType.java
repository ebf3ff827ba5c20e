// Stand-in for Brigadier's DoubleArgumentType (not served here): a number with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) { this.min = min; }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        // Brigadier words this error as "must not be less than"; this stub uses its own message
        // text.
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Number " + value + " is below the minimum " + min);
        }
        return value;
    }
}
