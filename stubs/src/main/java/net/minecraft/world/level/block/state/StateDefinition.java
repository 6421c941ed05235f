// Stand-in for Minecraft's StateDefinition (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final S any;

    private StateDefinition(List<Property<?>> properties, S any) {
        this.properties = properties;
        this.any = any;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    /** A state with the first possible value of every property. */
    public S m_61090_() {
        return any;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) {
            // Added without checks, where Minecraft throws on a duplicate or invalid property
            // name.
            Collections.addAll(properties, added);
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            // Only the default state is built; Minecraft builds all value mixes.
            for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
            return new StateDefinition<>(List.copyOf(properties), factory.apply(owner, values));
        }
    }
}
