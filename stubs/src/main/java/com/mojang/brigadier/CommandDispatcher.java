// Stand-in for Brigadier's CommandDispatcher (the library is not available here): only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines (without a leading slash) against it.
 *
 * <p>Parsing goes word by word from the root. At each node only the children the source may use
 * are tried, literals first and then arguments, in the order they were added; a literal matches
 * its exact word, an argument parses at the cursor, and either must be followed by a single space
 * or the end. When a child leads nowhere the next one is tried. When the input ends at a node with
 * a command, that command runs with the arguments parsed on the way.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT =
            new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType TRAILING_DATA =
            new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the tree; a command of the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the input and runs the command it leads to, returning the command's result.
     *
     * @throws CommandSyntaxException when the input leads to no command, with the reason and position
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, input, 0, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Matches the input from start against the children of node and returns the node with a
     * command where the input ends, putting the parsed values into arguments. Of the failures,
     * the one that got furthest into the input is thrown.
     */
    private CommandNode<S> parse(CommandNode<S> node, String input, int start, S source,
                                 Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException furthest = null;
        if (start < input.length() && input.charAt(start) != ' ') {
            for (CommandNode<S> child : candidates(node, source)) {
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                try {
                    if (child instanceof LiteralCommandNode) {
                        String literal = child.getName();
                        int end = start + literal.length();
                        if (!input.startsWith(literal, start) || (end < input.length() && input.charAt(end) != ' ')) {
                            continue;
                        }
                        reader.setCursor(end);
                    } else {
                        ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
                        Object value;
                        try {
                            value = argument.getType().parse(reader);
                        } catch (CommandSyntaxException e) {
                            throw withPosition(e, input, start);
                        }
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw TRAILING_DATA.createWithContext(reader);
                        }
                        childArguments.put(argument.getName(), value);
                    }
                    CommandNode<S> found;
                    if (!reader.canRead()) {
                        if (child.getCommand() == null) {
                            throw UNKNOWN_COMMAND.createWithContext(reader);
                        }
                        found = child;
                    } else {
                        found = parse(child, input, reader.getCursor() + 1, source, childArguments);
                    }
                    arguments.clear();
                    arguments.putAll(childArguments);
                    return found;
                } catch (CommandSyntaxException e) {
                    if (furthest == null || e.getCursor() > furthest.getCursor()) {
                        furthest = e;
                    }
                }
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        StringReader here = new StringReader(input);
        here.setCursor(start);
        throw (node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT).createWithContext(here);
    }

    /** The children the source may use: literals first, then arguments, each in insertion order. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                (child instanceof LiteralCommandNode ? literals : others).add(child);
            }
        }
        literals.addAll(others);
        return literals;
    }

    /** An argument's error made without a position points at the start of that argument. */
    private static CommandSyntaxException withPosition(CommandSyntaxException e, String input, int start) {
        if (e.getInput() != null && e.getCursor() >= 0) {
            return e;
        }
        return new CommandSyntaxException(e.getRawMessage(), input, start);
    }
}
