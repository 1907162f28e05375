/*
 * Holds the escape settings and per-player escape counts in saved world data. Each setter clamps
 * its value, stores it and flags the data, so m_7176_ writes it under DATA_NAME. The tag
 * constructor reads the same keys back. getPlayerChance combines the base chance, the player's
 * escape count and the cap into one percentage.
 */
package com.cyravik.russianmoneymod.jail;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class PrisonConfig extends SavedData {

    private static final String DATA_NAME = "russianmoneymod_prison_config";

    private int clicksNeeded = 20;
    private int baseChance = 20;
    private int maxChance = 60;
    private int cooldownMs = 300;
    /**
     * Escape counts keyed by player UUID; resetPlayerStats removes the entry, so the count reads 0
     * again.
     */
    private final Map<UUID, Integer> escapeCounter = new HashMap<>();

    public static PrisonConfig get(Level level) {
        if (level.f_46443_) return new PrisonConfig();
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(PrisonConfig::new, PrisonConfig::new, DATA_NAME);
    }

    public PrisonConfig() {}

    /**
     * All four settings are assigned from the tag, so the field defaults above apply only to a
     * freshly created instance.
     */
    public PrisonConfig(CompoundTag tag) {
        this.clicksNeeded = tag.m_128451_("clicksNeeded");
        this.baseChance = tag.m_128451_("baseChance");
        this.maxChance = tag.m_128451_("maxChance");
        this.cooldownMs = tag.m_128451_("cooldownMs");

        if (tag.m_128441_("escapeCounter")) {
            CompoundTag escapeTag = tag.m_128469_("escapeCounter");
            for (String key : escapeTag.m_128431_()) {
                // A key that is not a valid UUID string makes UUID.fromString throw; that entry is
                // skipped and loading continues.
                try {
                    escapeCounter.put(UUID.fromString(key), escapeTag.m_128451_(key));
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("clicksNeeded", clicksNeeded);
        tag.m_128405_("baseChance", baseChance);
        tag.m_128405_("maxChance", maxChance);
        tag.m_128405_("cooldownMs", cooldownMs);

        CompoundTag escapeTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : escapeCounter.entrySet()) {
            escapeTag.m_128405_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("escapeCounter", escapeTag);

        return tag;
    }


    public int getClicksNeeded() { return clicksNeeded; }

    public void setClicksNeeded(int clicks) {
        this.clicksNeeded = Math.max(1, Math.min(1000, clicks));
        this.m_77762_();
    }

    public int getBaseChance() { return baseChance; }

    public void setBaseChance(int chance) {
        this.baseChance = Math.max(1, Math.min(100, chance));
        this.m_77762_();
    }

    public int getMaxChance() { return maxChance; }

    public void setMaxChance(int chance) {
        // The lower bound is the current baseChance. With baseChance 30, a request of 10 stores 30
        // and a request of 150 stores 100.
        this.maxChance = Math.max(baseChance, Math.min(100, chance));
        this.m_77762_();
    }

    public int getCooldownMs() { return cooldownMs; }

    public void setCooldownMs(int ms) {
        // For example, a request of 10 becomes 50, and 9000 becomes 5000.
        this.cooldownMs = Math.max(50, Math.min(5000, ms));
        this.m_77762_();
    }

    public int getPlayerEscapes(UUID playerId) {
        return escapeCounter.getOrDefault(playerId, 0);
    }

    public void addPlayerEscape(UUID playerId) {
        escapeCounter.put(playerId, getPlayerEscapes(playerId) + 1);
        this.m_77762_();
    }

    public void resetPlayerStats(UUID playerId) {
        escapeCounter.remove(playerId);
        this.m_77762_();
    }

    /**
     * Adds one percentage point per recorded escape on top of baseChance, capped at maxChance.
     * Base 20 with 3 escapes gives 23; with 50 escapes and a max of 60 it gives 60.
     */
    public int getPlayerChance(UUID playerId) {
        int escapes = getPlayerEscapes(playerId);
        return Math.min(baseChance + escapes, maxChance);
    }
}
