// Stand-in for Minecraft's Property (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    /** The value of this property written as text, or null when the text names none. */
    public T getValue(String text) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(text)) return value;
        }
        return null;
    }
}
