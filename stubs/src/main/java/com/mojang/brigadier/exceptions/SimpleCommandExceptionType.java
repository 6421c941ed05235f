// Stand-in for Brigadier's SimpleCommandExceptionType (the library is not available here): only what the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error with a fixed message, e.g. {@code new SimpleCommandExceptionType(() -> "No player was found")}. */
public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }

    /** The same error, pointing at the reader's cursor. */
    public CommandSyntaxException createWithContext(StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }
}
