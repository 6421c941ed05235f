// Stand-in for Brigadier's ArgumentType (the library is not available here): only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Reads one argument's value from the reader's cursor, leaving the cursor just after it. The
 * dispatcher then expects a space or the end of the input.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
