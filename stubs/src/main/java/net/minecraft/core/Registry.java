// Stand-in for net.minecraft.core.Registry (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Id <-> value table. Implemented by MappedRegistry. */
public interface Registry<T> extends Iterable<T> {
    /** Adds a value under a new id and returns it; an id or value registered twice is an error. */
    T register(ResourceLocation id, T value);

    /** The value for the id; a missing id gives the registry's default value (or null if it has none). */
    T get(ResourceLocation id);

    /** The id of the value, or null when it is not registered. */
    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();
}
