// Stand-in for com.mojang.brigadier.context.CommandContext (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a running command sees: its source, the full input and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
