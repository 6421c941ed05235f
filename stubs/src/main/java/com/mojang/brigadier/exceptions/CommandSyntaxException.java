// Stand-in for Brigadier's CommandSyntaxException (the library is not available here): only what the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command that could not be parsed or run. With an input and a cursor, getMessage() adds where
 * it went wrong: "Expected integer at position 13: ...k remove <--[HERE]".
 */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_LENGTH = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) {
            return text;
        }
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - CONTEXT_LENGTH);
        return text + " at position " + at + ": " + (from > 0 ? "..." : "") + input.substring(from, at) + "<--[HERE]";
    }

    public Message getRawMessage() {
        return message;
    }

    /** The command line the error points into, or null when it has no position. */
    public String getInput() {
        return input;
    }

    /** Where in getInput() it went wrong, or -1. */
    public int getCursor() {
        return cursor;
    }
}
