// Stand-in for Brigadier's RootCommandNode (the library is not available here): only what the mod calls.
package com.mojang.brigadier.tree;

/** The nameless top of a command tree; its children are the commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
