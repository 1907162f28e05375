/*
 * Tracks each player's loader level and the boxes delivered toward the next level, stored as saved
 * data in the overworld. addDeliveredBox counts a box, raises the level when the configured
 * requirement for the current level is met, and returns either the payout for the resulting level
 * or a special marker on reaching level 3. Level limits, requirements and rewards all come from
 * server config and are read on each call. save writes one compound per player keyed by UUID
 * string, and load reads them back.
 */
package com.cyravik.russianmoneymod.jobs.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class LoaderProgressManager extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_loader_progress";

    // UUID игрока -> LoaderProgress
    private final Map<UUID, LoaderProgress> progressMap = new HashMap<>();

    /** The client's copy, filled by HudSyncPacket. */
    public static final LoaderProgressManager CLIENT_INSTANCE = new LoaderProgressManager();

    public static LoaderProgressManager get(Level level) {
        if (level.isClientSide) {
            return CLIENT_INSTANCE;
        }
        // All dimensions resolve to the single instance in the overworld's data storage.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        LoaderProgressManager::new,
                        (tag, provider) -> {
                            LoaderProgressManager m = new LoaderProgressManager();
                            m.load(tag);
                            return m;
                        }
                ),
                DATA_NAME
        );
    }

    public LoaderProgress getOrCreate(UUID playerId) {
        // An unknown player gets level 1 with 0 boxes; this adds a map entry but does not mark the
        // data dirty by itself.
        return progressMap.computeIfAbsent(playerId, k -> new LoaderProgress());
    }

    public int getLevel(UUID playerId) {
        return getOrCreate(playerId).currentLevel;
    }

    public int getBoxesInLevel(UUID playerId) {
        return getOrCreate(playerId).boxesDelivered;
    }

    public void setLevel(UUID playerId, int newLevel) {
        int maxLevel = ServerConfig.COMMON.loader.maxLevel.get();
        LoaderProgress prog = getOrCreate(playerId);
        // Clamped to the range 1 to maxLevel, e.g. 7 with a max of 5 becomes 5 and 0 becomes 1;
        // the box count restarts for the new level.
        prog.currentLevel = Math.max(1, Math.min(newLevel, maxLevel));
        prog.boxesDelivered = 0;
        setDirty();
        RussianMoneyMod.LOGGER.info("Игроку {} установлен уровень грузчика {}", playerId, prog.currentLevel);
    }

    /**
     * Добавляет доставленный ящик и проверяет повышение уровня.
     * @return -3 при достижении уровня 3 (особое), иначе выплату
     */
    public int addDeliveredBox(UUID playerId) {
        LoaderProgress prog = getOrCreate(playerId);
        // The box is counted before the level check, so the delivery that meets the requirement is
        // included.
        prog.boxesDelivered++;

        int currentLevel = prog.currentLevel;
        List<? extends Integer> requirements = ServerConfig.COMMON.loader.levelUpRequirements.get();
        int maxLevel = ServerConfig.COMMON.loader.maxLevel.get();

        boolean leveledUp = false;
        // No level-up happens at maxLevel or when no requirement is configured for the current
        // level; boxes keep counting in those cases.
        if (currentLevel < maxLevel && (currentLevel - 1) < requirements.size()) {
            // Requirements are indexed by level minus one, e.g. at level 1 with requirements of 10
            // and 20, the 10th box raises the player to level 2 and resets the count to 0.
            int needed = requirements.get(currentLevel - 1);
            if (prog.boxesDelivered >= needed) {
                prog.currentLevel++;
                prog.boxesDelivered = 0;
                leveledUp = true;
            }
        }

        setDirty();

        // Only the call that performs the step to level 3 returns the marker; later deliveries at
        // level 3 return a normal payout.
        if (leveledUp && prog.currentLevel == 3) {
            return -3;
        }

        List<? extends Integer> rewards = ServerConfig.COMMON.loader.levelRewards.get();
        // The payout uses the level after any level-up, and levels beyond the list reuse its last
        // entry, e.g. level 4 with three rewards uses index 2.
        int rewardIndex = Math.min(prog.currentLevel - 1, rewards.size() - 1);
        return rewards.get(rewardIndex);
    }

    public void load(CompoundTag tag) {
        progressMap.clear();
        // A missing "data" key yields an empty compound, so load leaves the map empty.
        CompoundTag all = tag.getCompound("data");
        for (String key : all.getAllKeys()) {
            // Entries with keys that are not valid UUIDs are skipped without stopping the rest.
            try {
                UUID uuid = UUID.fromString(key);
                CompoundTag pt = all.getCompound(key);
                progressMap.put(uuid, LoaderProgress.load(pt));
            } catch (Exception ignored) {}
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag all = new CompoundTag();
        for (var entry : progressMap.entrySet()) {
            all.put(entry.getKey().toString(), entry.getValue().save());
        }
        tag.put("data", all);
        return tag;
    }
}
