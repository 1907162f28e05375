// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The attributes an entity type starts with, and their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Holder<Attribute>> holders;
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> baseValues) {
        this.holders = holders;
        this.baseValues = baseValues;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Host: fresh instances for a new entity, keyed by attribute. */
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> out = new LinkedHashMap<>();
        for (Map.Entry<Attribute, Double> e : baseValues.entrySet()) {
            out.put(e.getKey(), new AttributeInstance(holders.get(e.getKey()), e.getValue()));
        }
        return out;
    }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        /** Adds the attribute with its default value. */
        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        /** Adds (or overrides) the attribute with the given base value. */
        public Builder add(Holder<Attribute> attribute, double baseValue) {
            holders.put(attribute.value(), attribute);
            baseValues.put(attribute.value(), baseValue);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(Collections.unmodifiableMap(new LinkedHashMap<>(holders)),
                    Collections.unmodifiableMap(new LinkedHashMap<>(baseValues)));
        }
    }
}
