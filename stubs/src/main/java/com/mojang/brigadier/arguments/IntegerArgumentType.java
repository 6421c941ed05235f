// Stand-in for Brigadier's IntegerArgumentType (the library is not available here): only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A whole number between a minimum and a maximum (both inclusive). */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;
    private final DynamicCommandExceptionType tooLow;
    private final DynamicCommandExceptionType tooHigh;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        // The range errors are made per instance here, unlike Brigadier, which takes them from its
        // shared built-in exceptions; the message wording is the same.
        this.tooLow = new DynamicCommandExceptionType(
                found -> () -> "Integer must not be less than " + minimum + ", found " + found);
        this.tooHigh = new DynamicCommandExceptionType(
                found -> () -> "Integer must not be more than " + maximum + ", found " + found);
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < minimum) {
            reader.setCursor(start);
            throw tooLow.createWithContext(reader, value);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw tooHigh.createWithContext(reader, value);
        }
        return value;
    }
}
