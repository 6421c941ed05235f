// Stand-in for Brigadier's CommandContext (the library is not available here): only what the mod calls.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

/** What a running command sees: who runs it, the command line, and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /**
     * The value parsed for the argument called name.
     *
     * @throws IllegalArgumentException when this command has no such argument, or it is of another type
     */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Class<?> wanted = MethodType.methodType(clazz).wrap().returnType(); // int.class -> Integer.class
        if (!wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        }
        return (V) value;
    }
}
