// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * World data a mod keeps in <world>/data/<name>.dat. The level's DimensionDataStorage loads it
 * (through a Factory) and writes it back when it is marked dirty.
 */
public abstract class SavedData {
    private boolean dirty;

    /** Writes this data into the tag and returns it. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make the data: empty (constructor) or from the "data" tag of its file (deserializer). */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
