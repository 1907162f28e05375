/*
 * Defines seven fixed wanted tiers, each pairing a level from 0 to 6 with a display string, a jail
 * time in minutes and a bounty reward; getByLevel maps a raw integer back to its tier.
 */
package com.cyravik.russianmoneymod.wanted;

import net.minecraft.network.chat.Component;

/**
 * Уровни розыска
 * 0-6 звёзд с разными наказаниями
 */
public enum WantedLevel {
    NONE(0, "§aНет розыска", 0, 0),
    /**
     * Bounty grows by 10000 per star, so SIX pays 60000, while jail time grows by 20 minutes per
     * star up to THREE and by 30 after that.
     */
    ONE(1, "§e★", 20, 10000),
    TWO(2, "§e★★", 40, 20000),
    THREE(3, "§6★★★", 60, 30000),
    FOUR(4, "§6★★★★", 90, 40000),
    FIVE(5, "§c★★★★★", 120, 50000),
    SIX(6, "§c★★★★★★", 150, 60000);

    private final int level;
    private final String displayName;
    private final int jailMinutes;  // время в тюрьме в минутах
    private final int bountyReward; // награда за поимку

    WantedLevel(int level, String displayName, int jailMinutes, int bountyReward) {
        this.level = level;
        this.displayName = displayName;
        this.jailMinutes = jailMinutes;
        this.bountyReward = bountyReward;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getJailMinutes() {
        return jailMinutes;
    }

    public int getBountyReward() {
        return bountyReward;
    }

    /**
     * Scans the values in order; a level outside 0 to 6, such as -1 or 7, falls back to NONE
     * instead of failing.
     */
    public static WantedLevel getByLevel(int level) {
        for (WantedLevel wl : values()) {
            if (wl.level == level) return wl;
        }
        return NONE;
    }

    public Component getFormattedName() {
        return Component.m_237113_(displayName);
    }
}
