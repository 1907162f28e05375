/*
 * Keeps the server-wide farming job state as saved world data: admin-placed crop and mill
 * positions, a harvest counter toward a fixed goal, per-player active tasks and per-player unpaid
 * earnings. A task is started with a random crop spot and a random mill spot, harvest is added
 * through addHarvest, which also accrues money, and the task ends through completeTask, which
 * keeps that money, or cancelTask, which drops it. When the counter first reaches the goal, every
 * online player is notified, and takeHarvestForTransport later empties it. Every mutating method
 * calls setDirty so the world saves the change, and load and save mirror each other key for key.
 */
package com.cyravik.russianmoneymod.jobs.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class FarmManager extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_farm";
    private static final int MAX_FARM_GOAL = 500; // 500 урожая на ферму

    private final List<BlockPos> cropSpots = new ArrayList<>();  // Точки сбора урожая
    private final List<BlockPos> millSpots = new ArrayList<>();  // Мельницы
    private int currentHarvest = 0;  // Текущий собранный урожай
    private int totalHarvested = 0;  // Всего собрано

    // Активные задачи фермеров: UUID игрока -> задача
    private final Map<UUID, ActiveFarmTask> activeTasks = new HashMap<>();
    // Накопленные деньги фермеров
    private final Map<UUID, Integer> earnedMoney = new HashMap<>();

    /** The client's copy, filled by HudSyncPacket. */
    public static final FarmManager CLIENT_INSTANCE = new FarmManager();

    public static FarmManager get(Level level) {
        if (level.isClientSide) {
            return CLIENT_INSTANCE;
        }
        // Whatever level is passed, the data lives in the overworld's storage, so all dimensions
        // share one instance saved under DATA_NAME.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        FarmManager::new,
                        (tag, provider) -> {
                            // Used when a saved file exists; otherwise the no-argument constructor
                            // gives empty lists and zero counters.
                            FarmManager m = new FarmManager();
                            m.load(tag);
                            return m;
                        }
                ),
                DATA_NAME
        );
    }

    /**
     * Задача фермера
     */
    public static class ActiveFarmTask {
        public final UUID playerId;
        public BlockPos targetCropSpot;  // Точка сбора урожая
        public BlockPos targetMillSpot;  // Точка мельницы
        public int amountCollected;
        public boolean hasCrop;
        /**
         * Wall-clock milliseconds at creation; load overwrites it with the saved value, so the
         * start time survives a restart.
         */
        public long taskStartTime;
        public boolean cropSpotReached = false;
        public boolean millSpotReached = false;

        public ActiveFarmTask(UUID playerId) {
            this.playerId = playerId;
            this.amountCollected = 0;
            this.hasCrop = false;
            this.taskStartTime = System.currentTimeMillis();
            this.cropSpotReached = false;
            this.millSpotReached = false;
        }
    }

    // ========== Управление точками ==========

    public boolean addCropSpot(BlockPos pos) {
        // Duplicates are accepted and the result is always true; insertion order is kept, which
        // the index-based remove methods depend on.
        cropSpots.add(pos);
        setDirty();
        return true;
    }

    public boolean addMillSpot(BlockPos pos) {
        millSpots.add(pos);
        setDirty();
        return true;
    }

    public boolean removeCropSpot(int index) {
        // Out-of-range indexes return false without marking dirty; a removal shifts later entries
        // down, so with three spots, removing index 0 makes the old index 2 become 1.
        if (index >= 0 && index < cropSpots.size()) {
            cropSpots.remove(index);
            setDirty();
            return true;
        }
        return false;
    }

    public boolean removeMillSpot(int index) {
        if (index >= 0 && index < millSpots.size()) {
            millSpots.remove(index);
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * These return the backing lists themselves, not copies.
     */
    public List<BlockPos> getCropSpots() { return cropSpots; }
    public List<BlockPos> getMillSpots() { return millSpots; }

    public int getCurrentHarvest() { return currentHarvest; }
    public int getTotalHarvested() { return totalHarvested; }
    public int getMaxHarvestGoal() { return MAX_FARM_GOAL; }

    // ========== Случайный выбор точек для задач ==========

    public BlockPos getRandomCropSpot() {
        if (cropSpots.isEmpty()) return null;
        // Returns null when there are no spots; otherwise each spot is equally likely, with index
        // drawn from 0 to size minus 1.
        return cropSpots.get(new Random().nextInt(cropSpots.size()));
    }

    public BlockPos getRandomMillSpot() {
        if (millSpots.isEmpty()) return null;
        return millSpots.get(new Random().nextInt(millSpots.size()));
    }

    // ========== Управление урожаем ==========

    public void addHarvest(int amount, UUID playerId) {
        // Both counters grow, but only currentHarvest is reset by transport; totalHarvested is a
        // lifetime total.
        currentHarvest += amount;
        totalHarvested += amount;
        
        // Начисление денег
        int reward = amount * ServerConfig.COMMON.farm.rewardPerCrop.get();
        earnedMoney.put(playerId, earnedMoney.getOrDefault(playerId, 0) + reward);

        // Проверка выполнения цели фермы
        if (currentHarvest >= MAX_FARM_GOAL && currentHarvest - amount < MAX_FARM_GOAL) {
            // Reaching the goal keeps the counter for takeHarvestForTransport to hand over.
            // The broadcast runs once per crossing.
            broadcastFarmComplete();
        }
        setDirty();
    }

    public int getAndClearEarnedMoney(UUID playerId) {
        // Players with nothing owed get 0; the entry is removed so the same money cannot be paid
        // twice.
        int money = earnedMoney.getOrDefault(playerId, 0);
        earnedMoney.remove(playerId);
        return money;
    }

    public int getEarnedMoney(UUID playerId) {
        return earnedMoney.getOrDefault(playerId, 0);
    }

    private void broadcastFarmComplete() {
        String message = "\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n\u00a76\u00a7l\u2551        \u0424\u0415\u0420\u041c\u0410 \u0413\u041e\u0422\u041e\u0412\u0410 \u041a \u0412\u042b\u0412\u041e\u0417\u0423!      \u2551\n\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n \u00a7f\u0421\u043e\u0431\u0440\u0430\u043d\u043e \u00a7e500 \u00a7f\u0443\u0440\u043e\u0436\u0430\u044f!\n \u00a7a\u0414\u0430\u043b\u044c\u043d\u043e\u0431\u043e\u0439\u0449\u0438\u043a\u0438 \u043c\u043e\u0433\u0443\u0442 \u0437\u0430\u0431\u0440\u0430\u0442\u044c \u0433\u0440\u0443\u0437!";
        // Without a running server there are no players to notify, so the broadcast is skipped.
        if (RussianMoneyMod.getServer() != null) {
            for (ServerPlayer p : RussianMoneyMod.getServer().getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.literal(message));
                // A null player argument plays the sound to everyone nearby, including the player
                // at whose position it is played, in that player's own level.
                p.level().playSound(null, p.blockPosition(),
                        SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    public int takeHarvestForTransport() {
        // Below the goal nothing changes and 0 is returned; at or above it, the whole counter
        // including any surplus is handed over, e.g. 515 returns 515, and the reset to 0 lets the
        // goal broadcast fire again.
        if (currentHarvest < MAX_FARM_GOAL) return 0;
        int harvest = currentHarvest;
        currentHarvest = 0;
        setDirty();
        return harvest;
    }

    // ========== Управление задачами ==========

    public ActiveFarmTask getActiveTask(UUID playerId) {
        return activeTasks.get(playerId);
    }

    public boolean startTask(UUID playerId) {
        // One task per player; requiring both lists to be non-empty guarantees that both targets
        // are non-null, which save relies on when it calls asLong on them.
        if (activeTasks.containsKey(playerId)) return false;
        if (cropSpots.isEmpty() || millSpots.isEmpty()) return false;

        ActiveFarmTask task = new ActiveFarmTask(playerId);
        task.targetCropSpot = getRandomCropSpot();
        task.targetMillSpot = getRandomMillSpot();
        activeTasks.put(playerId, task);
        setDirty();
        return true;
    }

    public void completeTask(UUID playerId) {
        // Unlike cancelTask, money earned during the task stays in earnedMoney for a later payout.
        activeTasks.remove(playerId);
        setDirty();
    }

    public void cancelTask(UUID playerId) {
        activeTasks.remove(playerId);
        earnedMoney.remove(playerId);
        setDirty();
    }

    // ========== NBT ==========

    public void load(CompoundTag tag) {
        // Clearing first makes load replace the current state instead of merging into it.
        cropSpots.clear();
        millSpots.clear();
        activeTasks.clear();
        earnedMoney.clear();

        if (tag.contains("cropSpots")) {
            // Type 10 selects compound entries, each holding one packed position under "pos".
            ListTag list = tag.getList("cropSpots", 10);
            for (Tag t : list) {
                cropSpots.add(BlockPos.of(((CompoundTag)t).getLong("pos")));
            }
        }
        if (tag.contains("millSpots")) {
            ListTag list = tag.getList("millSpots", 10);
            for (Tag t : list) {
                millSpots.add(BlockPos.of(((CompoundTag)t).getLong("pos")));
            }
        }
        // A tag without these keys reads as 0, the same as a fresh farm.
        currentHarvest = tag.getInt("currentHarvest");
        totalHarvested = tag.getInt("totalHarvested");

        if (tag.contains("earnedMoney")) {
            CompoundTag emTag = tag.getCompound("earnedMoney");
            for (String key : emTag.getAllKeys()) {
                // An entry whose key is not a valid UUID is skipped, and the rest still load.
                try {
                    earnedMoney.put(UUID.fromString(key), emTag.getInt(key));
                } catch (Exception ignored) {}
            }
        }

        if (tag.contains("activeTasks")) {
            CompoundTag tasksTag = tag.getCompound("activeTasks");
            for (String key : tasksTag.getAllKeys()) {
                // Each task is read inside its own try, so one malformed entry drops only that
                // task.
                try {
                    CompoundTag ct = tasksTag.getCompound(key);
                    UUID playerId = UUID.fromString(key);
                    ActiveFarmTask task = new ActiveFarmTask(playerId);
                    task.targetCropSpot = BlockPos.of(ct.getLong("cropSpot"));
                    task.targetMillSpot = BlockPos.of(ct.getLong("millSpot"));
                    task.amountCollected = ct.getInt("amountCollected");
                    task.hasCrop = ct.getBoolean("hasCrop");
                    task.taskStartTime = ct.getLong("taskStartTime");
                    task.cropSpotReached = ct.getBoolean("cropSpotReached");
                    task.millSpotReached = ct.getBoolean("millSpotReached");
                    activeTasks.put(playerId, task);
                } catch (Exception ignored) {}
            }
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Positions are stored as packed longs inside compounds, matching what load reads back
        // with BlockPos.of.
        ListTag cropList = new ListTag();
        for (BlockPos pos : cropSpots) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("pos", pos.asLong());
            cropList.add(ct);
        }
        tag.put("cropSpots", cropList);

        ListTag millList = new ListTag();
        for (BlockPos pos : millSpots) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("pos", pos.asLong());
            millList.add(ct);
        }
        tag.put("millSpots", millList);

        tag.putInt("currentHarvest", currentHarvest);
        tag.putInt("totalHarvested", totalHarvested);

        CompoundTag emTag = new CompoundTag();
        for (var entry : earnedMoney.entrySet()) {
            emTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("earnedMoney", emTag);

        CompoundTag tasksTag = new CompoundTag();
        for (var entry : activeTasks.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("cropSpot", entry.getValue().targetCropSpot.asLong());
            ct.putLong("millSpot", entry.getValue().targetMillSpot.asLong());
            ct.putInt("amountCollected", entry.getValue().amountCollected);
            ct.putBoolean("hasCrop", entry.getValue().hasCrop);
            ct.putLong("taskStartTime", entry.getValue().taskStartTime);
            ct.putBoolean("cropSpotReached", entry.getValue().cropSpotReached);
            ct.putBoolean("millSpotReached", entry.getValue().millSpotReached);
            tasksTag.put(entry.getKey().toString(), ct);
        }
        tag.put("activeTasks", tasksTag);

        return tag;
    }
}
