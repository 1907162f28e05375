/*
 * Keeps a saved set of player UUIDs marked as tax inspectors. The set is stored as world saved
 * data in the overworld's data storage, so every dimension sees the same set. get hands out a
 * throwaway empty manager on the client; on the server it loads the stored manager or creates one.
 * The tag constructor reads the "inspectors" string list and the save method writes it back.
 * Adding or removing marks the data for saving only when the set actually changes.
 */
package com.cyravik.russianmoneymod.tax;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

public class TaxInspectorManager extends SavedData {

    /**
     * Key under which the set is stored; renaming it makes existing saves load as an empty set.
     */
    private static final String DATA_NAME = "russianmoneymod_tax_inspectors";

    private final Set<UUID> inspectors = new HashSet<>();

    // ====== ПОЛУЧЕНИЕ МЕНЕДЖЕРА ======

    public static TaxInspectorManager get(Level level) {
        // Each client call gets a fresh empty instance, so nothing changed on the client is kept
        // or shared.
        if (level.f_46443_) {
            // Клиентская заглушка: пустой менеджер без сохранения
            return new TaxInspectorManager();
        }

        // Always goes through the overworld, so calls from any dimension return the same stored
        // instance.
        ServerLevel overworld = level.m_7654_().m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();

        return storage.m_164861_(
                TaxInspectorManager::new,
                TaxInspectorManager::new,
                DATA_NAME
        );
    }

    // ====== КОНСТРУКТОРЫ ======

    public TaxInspectorManager() {
    }

    public TaxInspectorManager(CompoundTag tag) {
        // Only string entries are read; strings that are not valid UUIDs are skipped by the catch
        // below.
        ListTag list = tag.m_128437_("inspectors", 8); // 8 = String
        for (Tag t : list) {
            try {
                inspectors.add(UUID.fromString(t.m_7916_()));
            } catch (Exception ignored) {}
        }
    }

    // ====== СОХРАНЕНИЕ ======

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {

        ListTag list = new ListTag();
        for (UUID uuid : inspectors) {
            list.add(StringTag.m_129297_(uuid.toString()));
        }

        tag.m_128365_("inspectors", list);
        return tag;
    }

    // ====== ЛОГИКА РАБОТЫ С ИНСПЕКТОРАМИ ======

    public boolean addInspector(UUID uuid) {
        // A duplicate UUID makes add return false, so nothing is marked for saving.
        boolean added = inspectors.add(uuid);
        if (added) m_77762_();
        return added;
    }

    public boolean removeInspector(UUID uuid) {
        boolean removed = inspectors.remove(uuid);
        if (removed) m_77762_();
        return removed;
    }

    public boolean isInspector(UUID uuid) {
        return inspectors.contains(uuid);
    }

    /**
     * Returns the live set; editing it directly does not mark the data for saving.
     */
    public Set<UUID> getInspectors() {
        return inspectors;
    }
}
