package com.cyravik.russianmoneymod.police.data;

import net.minecraft.network.chat.Component;

/**
 * Levels run from 1 to 5 in declaration order. The permission level is always level minus 1.
 */
public enum PoliceRank {
    PRIVATE(1, "§7Рядовой", 0),
    LIEUTENANT(2, "§aЛейтенант", 1),
    MAJOR(3, "§bМайор", 2),
    COLONEL(4, "§5Полковник", 3),
    GENERAL(5, "§6§lГенерал", 4);

    private final int level;
    private final String displayName;
    private final int permissionLevel;

    PoliceRank(int level, String displayName, int permissionLevel) {
        this.level = level;
        this.displayName = displayName;
        this.permissionLevel = permissionLevel;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Any level outside 1 to 5, such as 0 or 6, falls back to PRIVATE.
     */
    public static PoliceRank getByLevel(int level) {
        for (PoliceRank rank : values()) {
            if (rank.level == level) return rank;
        }
        return PRIVATE;
    }

    /**
     * GENERAL has no next level, so it returns itself.
     */
    public PoliceRank getNext() {
        int nextLevel = this.level + 1;
        for (PoliceRank rank : values()) {
            if (rank.level == nextLevel) return rank;
        }
        return this;
    }

    /**
     * True exactly when getNext() returns a different rank.
     */
    public boolean canPromote() {
        return this != GENERAL;
    }

    public Component getFormattedName() {
        return Component.literal(displayName);
    }
}
