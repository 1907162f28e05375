// Stand-in for net.minecraft.world.level.block.state.properties.Property (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed list of possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** All values, in order; the first one is the value of StateDefinition.any(). */
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
