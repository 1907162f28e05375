/*
 * Tracks levels and experience for each of three job types per player. A level rises once that
 * job's experience reaches a threshold that grows with the level.
 */
package com.cyravik.russianmoneymod.jobs;

import com.cyravik.russianmoneymod.config.JobsConfig;

import net.minecraft.server.level.ServerPlayer;

public class JobsSystem {
    public static class PlayerData {
        private int[] levels = new int[3]; // по одному значению на тип работы
        private int[] xp = new int[3];

        public void addXP(int jobType, int amount) {
            // jobType indexes both arrays, so it must be 0 to 2. At the configured maximum level,
            // experience is ignored.
            if(levels[jobType] >= JobsConfig.General.MAX_LEVEL.get()) return;

            xp[jobType] += amount;
            // The threshold is (level+1)*1000. For example, 1500 at level 0 gives level 1 with 0
            // xp: the surplus is dropped.
            if(xp[jobType] >= getRequiredXP(levels[jobType])) {
                levels[jobType]++;
                xp[jobType] = 0;
            }
        }

        private int getRequiredXP(int level) {
            return (level + 1) * 1000;
        }
    }

    public static void giveReward(ServerPlayer player, int jobType) {
        calculateReward(player, jobType);
    }

    private static int calculateReward(ServerPlayer player, int jobType) {
        return 0;
    }
}
