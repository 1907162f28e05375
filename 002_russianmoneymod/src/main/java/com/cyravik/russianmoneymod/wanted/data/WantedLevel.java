/*
 * Lists the wanted tiers from none up to six stars. Each tier ties a numeric level to a
 * colour-coded star label, a jail time in minutes and a bounty amount.
 */
package com.cyravik.russianmoneymod.wanted.data;

import net.minecraft.network.chat.Component;

public enum WantedLevel {
    NONE(0, "§aНет розыска", 0, 0),
    ONE(1, "§e★", 20, 10_000),
    TWO(2, "§e★★", 40, 20_000),
    THREE(3, "§6★★★", 60, 30000),
    FOUR(4, "§6★★★★", 90, 40_000),
    FIVE(5, "§c★★★★★", 120, 50_000),
    SIX(6, "§c★★★★★★", 150, 60_000);

    private final int level;
    private final String displayName;
    private final int jailMinutes;
    private final int bountyReward;

    WantedLevel(int level, String displayName, int jailMinutes, int bountyReward) {
        this.level = level;
        this.displayName = displayName;
        this.jailMinutes = jailMinutes;
        this.bountyReward = bountyReward;
    }

    public int getLevel() { return level; }
    public String getDisplayName() { return displayName; }
    public int getJailMinutes() { return jailMinutes; }
    public int getBountyReward() { return bountyReward; }

    /**
     * This is a linear search over the tiers; any number without a tier, such as -1 or 7, falls
     * back to NONE instead of failing.
     */
    public static WantedLevel getByLevel(int level) {
        for (WantedLevel wl : values()) {
            if (wl.level == level) return wl;
        }
        return NONE;
    }

    public Component getFormattedName() {
        // The section-sign colour codes in displayName are passed through unchanged as literal
        // text.
        return Component.literal(displayName);
    }
}
