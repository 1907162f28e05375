package com.cyravik.russianmoneymod.jobs.data;

import net.minecraft.nbt.CompoundTag;

public class LoaderProgress {
    public int currentLevel = 1;
    public int boxesDelivered = 0;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("level", currentLevel);
        tag.putInt("boxes", boxesDelivered);
        return tag;
    }

    /**
     * Absent keys read as 0, so a tag without "level" gives level 0, not the field default of 1.
     */
    public static LoaderProgress load(CompoundTag tag) {
        LoaderProgress p = new LoaderProgress();
        p.currentLevel = tag.getInt("level");
        p.boxesDelivered = tag.getInt("boxes");
        return p;
    }
}
