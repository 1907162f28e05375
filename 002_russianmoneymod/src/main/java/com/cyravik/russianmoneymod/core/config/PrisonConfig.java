/*
 * World saved data for an escape minigame: click count, base and maximum chance, cooldown in
 * milliseconds, and a count of escapes for each player. get stores one shared instance in the
 * overworld's data storage; each setter clamps its value and calls setDirty so the game writes the
 * data through save. A player's chance is the base chance plus one per recorded escape, capped at
 * the maximum.
 */
package com.cyravik.russianmoneymod.core.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class PrisonConfig extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_prison_config";

    // Настройки
    private int clicksNeeded = 20;
    private int baseChance = 20;
    private int maxChance = 60;
    private int cooldownMs = 300;

    // Счетчик побегов для каждого игрока
    private final Map<UUID, Integer> escapeCounter = new HashMap<>();

    public static PrisonConfig get(Level level) {
        // On the client this returns a fresh instance with default values that is not shared or
        // saved.
        if (level.isClientSide) {
            return new PrisonConfig();
        }
        // Always uses the overworld, so every dimension shares the same instance.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(
                        PrisonConfig::new,
                        (tag, provider) -> {
                            // Starts from the field defaults and then overwrites them with the tag
                            // values in load.
                            PrisonConfig pc = new PrisonConfig();
                            pc.load(tag);
                            return pc;
                        }
                ),
                DATA_NAME
        );
    }

    // Геттеры и сеттеры
    public int getClicksNeeded() { return clicksNeeded; }
    public void setClicksNeeded(int clicks) {
        // Clamped to 1 to 1000, e.g. 0 becomes 1 and 5000 becomes 1000.
        this.clicksNeeded = Math.max(1, Math.min(1000, clicks));
        setDirty();
    }

    public int getBaseChance() { return baseChance; }
    public void setBaseChance(int chance) {
        this.baseChance = Math.max(1, Math.min(100, chance));
        // Raising the base above the max pulls the max up with it: base 80 with max 60 gives max
        // 80, which keeps base no higher than max.
        this.maxChance = Math.max(maxChance, baseChance);
        setDirty();
    }

    public int getMaxChance() { return maxChance; }
    public void setMaxChance(int chance) {
        // The max cannot drop below the base: with base 20, setting 10 stores 20.
        this.maxChance = Math.max(baseChance, Math.min(100, chance));
        setDirty();
    }

    public int getCooldownMs() { return cooldownMs; }
    public void setCooldownMs(int ms) {
        // Clamped to 50 to 5000 ms.
        this.cooldownMs = Math.max(50, Math.min(5000, ms));
        setDirty();
    }

    // Побеги
    public int getPlayerEscapes(UUID playerId) {
        return escapeCounter.getOrDefault(playerId, 0);
    }

    public void addPlayerEscape(UUID playerId) {
        // A player with no entry gets 1 on the first escape.
        escapeCounter.put(playerId, getPlayerEscapes(playerId) + 1);
        setDirty();
    }

    public void resetPlayerStats(UUID playerId) {
        escapeCounter.remove(playerId);
        setDirty();
    }

    public int getPlayerChance(UUID playerId) {
        int escapes = getPlayerEscapes(playerId);
        // With base 20 and max 60, 5 escapes give 25 and 50 escapes give 60.
        return Math.min(baseChance + escapes, maxChance);
    }

    public void load(CompoundTag tag) {
        // Values are taken as stored, without the clamping the setters apply; getInt returns 0 for
        // a missing key.
        this.clicksNeeded = tag.getInt("clicksNeeded");
        this.baseChance = tag.getInt("baseChance");
        this.maxChance = tag.getInt("maxChance");
        this.cooldownMs = tag.getInt("cooldownMs");

        // Without this key the escape map stays empty.
        if (tag.contains("escapeCounter")) {
            CompoundTag escapeTag = tag.getCompound("escapeCounter");
            for (String key : escapeTag.getAllKeys()) {
                // A key that doesn't parse as a UUID is skipped on its own, and the remaining
                // entries still load.
                try {
                    UUID uuid = UUID.fromString(key);
                    escapeCounter.put(uuid, escapeTag.getInt(key));
                } catch (Exception e) {
                    // Игнорируем невалидные UUID
                }
            }
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("clicksNeeded", clicksNeeded);
        tag.putInt("baseChance", baseChance);
        tag.putInt("maxChance", maxChance);
        tag.putInt("cooldownMs", cooldownMs);

        // Сохраняем счетчик побегов
        CompoundTag escapeTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : escapeCounter.entrySet()) {
            // Keys are the UUID's string form, which load turns back with UUID.fromString.
            escapeTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("escapeCounter", escapeTag);

        return tag;
    }
}
