// Stand-in for net.minecraft.world.level.block.state.StateDefinition (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * All states of one owner (a block): one per combination of its properties' values, made once, so
 * that setValue can hand back the one existing state and states compare with ==.
 */
public class StateDefinition<O, S> {
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues;

    private StateDefinition(List<S> states, Map<Map<Property<?>, Comparable<?>>, S> byValues) {
        this.states = states;
        this.byValues = byValues;
    }

    /** The state with every property at its first value. */
    public S any() {
        return states.get(0);
    }

    /** The state holding exactly these values, or null if there is none. */
    S getState(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    /** Collects an owner's properties, then makes all its states. */
    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has the property " + property.getName() + " twice");
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        /** Makes one state per value combination with factory(owner, values). */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
            combinations.add(new LinkedHashMap<>());
            for (Property<?> property : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> partial : combinations) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(partial);
                        extended.put(property, value);
                        next.add(extended);
                    }
                }
                combinations = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
            for (Map<Property<?>, Comparable<?>> values : combinations) {
                Map<Property<?>, Comparable<?>> fixed = Collections.unmodifiableMap(values);
                S state = factory.apply(owner, fixed);
                states.add(state);
                byValues.put(fixed, state);
            }
            return new StateDefinition<>(states, byValues);
        }
    }
}
