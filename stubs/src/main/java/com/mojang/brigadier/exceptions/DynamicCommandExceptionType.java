// Stand-in for Brigadier's DynamicCommandExceptionType (the library is not available here): only what the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/** An error whose message is made from one value, e.g. {@code v -> () -> "Unknown player " + v}. */
public class DynamicCommandExceptionType {
    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }

    /** The same error, pointing at the reader's cursor. */
    public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
        return new CommandSyntaxException(function.apply(arg), reader.getString(), reader.getCursor());
    }
}
