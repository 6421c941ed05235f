// Stand-in for Minecraft's AttributeSupplier (the game is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<String, Double> values;

    AttributeSupplier(Map<String, Double> values) {
        this.values = Map.copyOf(values);
    }

    public double getValue(String attribute) {
        // A missing attribute gives 0 here, where the game throws instead.
        return values.getOrDefault(attribute, 0.0D);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Double> values = new LinkedHashMap<>();

        public Builder add(String attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(values);
        }
    }
}
