/*
 * Keeps a world-wide set of player UUIDs marked as tax inspectors, saved as data on the overworld.
 * Callers get the shared instance through get. They change it with addInspector or
 * removeInspector, which mark it dirty so the game writes it back through save, and they query it
 * with isInspector. load rebuilds the set from the stored list of strings.
 */
package com.cyravik.russianmoneymod.tax.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class TaxInspectorManager extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_tax_inspectors";
    /**
     * Order is not kept and each UUID is held at most once, so adding a player who is already
     * there returns false and changes nothing.
     */
    private final Set<UUID> inspectors = new HashSet<>();

    public static TaxInspectorManager get(Level level) {
        // The client has no data storage, so it gets a new empty manager, and nothing done to that
        // manager is saved.
        if (level.isClientSide) return new TaxInspectorManager();
        ServerLevel overworld = level.getServer().overworld();
        // Every dimension resolves to the overworld's storage, so all levels share one instance
        // under DATA_NAME.
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(TaxInspectorManager::new, (tag, provider) -> {
                    TaxInspectorManager tm = new TaxInspectorManager();
                    tm.load(tag);
                    return tm;
                }),
                DATA_NAME
        );
    }

    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (UUID uuid : inspectors) {
            list.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("inspectors", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Only string entries are read, and any entry that fails UUID parsing is skipped instead
        // of stopping the load.
        ListTag list = tag.getList("inspectors", 8); // 8 = String
        for (Tag t : list) {
            try {
                inspectors.add(UUID.fromString(t.getAsString()));
            } catch (Exception ignored) {}
        }
    }

    public boolean addInspector(UUID uuid) {
        boolean added = inspectors.add(uuid);
        if (added) setDirty();
        return added;
    }

    public boolean removeInspector(UUID uuid) {
        boolean removed = inspectors.remove(uuid);
        if (removed) setDirty();
        return removed;
    }

    public boolean isInspector(UUID uuid) {
        return inspectors.contains(uuid);
    }

    public Set<UUID> getInspectors() {
        return inspectors;
    }
}
