// Stand-in for Brigadier's Message (the library is not available here): only what the mod calls.
package com.mojang.brigadier;

/** The text of a command error. A lambda such as {@code () -> "No player was found"} is one. */
@FunctionalInterface
public interface Message {
    String getString();
}
