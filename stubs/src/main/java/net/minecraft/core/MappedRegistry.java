// Stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry kept in two maps. A registry made with a default id (ITEM and BLOCK use minecraft:air)
 * answers that id's value for unknown or null ids, like the game's defaulted registries. A
 * "bootstrap" runs once before the first lookup so vanilla constants (Items, Blocks...) are
 * registered before anyone asks for them.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Runnable bootstrap;
    private boolean bootstrapped;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    private void bootstrap() {
        if (!bootstrapped) {
            bootstrapped = true;
            if (bootstrap != null) bootstrap.run();
        }
    }

    @Override
    public T register(ResourceLocation id, T value) {
        if (id == null || value == null) throw new NullPointerException("register(" + id + ", " + value + ")");
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id + " and " + byValue.get(value));
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public T get(ResourceLocation id) {
        bootstrap();
        T value = id == null ? null : byId.get(id);
        if (value == null && defaultId != null) value = byId.get(defaultId);
        return value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        bootstrap();
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public Set<ResourceLocation> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + ", " + byId.size() + " entries]";
    }
}
