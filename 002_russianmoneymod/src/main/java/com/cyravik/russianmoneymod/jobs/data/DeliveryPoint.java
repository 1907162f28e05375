/*
 * Holds a delivery destination: a name, a block position and an integer reward, all final and set
 * once in the constructor.
 */
package com.cyravik.russianmoneymod.jobs.data;

import net.minecraft.core.BlockPos;

public class DeliveryPoint {
    public final String name;
    public final BlockPos pos;
    public final int reward;

    public DeliveryPoint(String name, BlockPos pos, int reward) {
        this.name = name;
        this.pos = pos;
        this.reward = reward;
    }
}
