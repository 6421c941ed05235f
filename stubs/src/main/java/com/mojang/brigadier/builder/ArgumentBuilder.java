// Stand-in for Brigadier's ArgumentBuilder (the library is not available here): only what the mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

/** Collects a node's children, command and requirement, then builds the node. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    /** Holder of the children added so far (merging children of the same name). */
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    /** Adds the child as it is now; later changes to that builder are not seen. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Only sources passing the test may use this node (and so anything below it). */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public abstract CommandNode<S> build();

    /** For build(): gives the new node the children collected here. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : arguments.getChildren()) {
            node.addChild(child);
        }
        return node;
    }
}
