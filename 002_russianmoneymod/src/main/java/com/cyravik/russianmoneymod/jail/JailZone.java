/*
 * Keeps one saved point, and the box built around it, in the world data under DATA_NAME so that
 * both survive restarts. Only the point is written. The box is rebuilt from it on load and on
 * every setZone, and isInZone answers false until a point exists.
 */
package com.cyravik.russianmoneymod.jail;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class JailZone extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_jailzone";
    private BlockPos zonePos;
    private AABB zone;

    public static JailZone get(Level level) {
        // When f_46443_ is set, a new empty instance is returned on each call, so changes made
        // through it are neither shared nor saved.
        if (level.f_46443_) {
            return new JailZone();
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(JailZone::new, JailZone::new, DATA_NAME);
    }

    public JailZone() {}

    /**
     * A tag without "zonePos" leaves both fields null.
     */
    public JailZone(CompoundTag tag) {
        if (tag.m_128441_("zonePos")) {
            zonePos = BlockPos.m_122022_(tag.m_128454_("zonePos"));
            updateZone();
        }
    }

    public void setZone(BlockPos pos) {
        this.zonePos = pos;
        updateZone();
        m_77762_();
    }

    /**
     * Example: a point at (100, 64, -20) gives a box from (95, 59, -25) to (105, 69, -15), 10
     * blocks along each axis.
     */
    private void updateZone() {
        if (zonePos != null) {
            // Зона 10x10x10 блоков вокруг точки
            zone = new AABB(zonePos.m_123341_() - 5, zonePos.m_123342_() - 5, zonePos.m_123343_() - 5,
                          zonePos.m_123341_() + 5, zonePos.m_123342_() + 5, zonePos.m_123343_() + 5);
        }
    }

    public boolean isInZone(double x, double y, double z) {
        return zone != null && zone.m_82393_(x, y, z);
    }

    public BlockPos getZonePos() {
        return zonePos;
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        if (zonePos != null) {
            tag.m_128356_("zonePos", zonePos.m_121878_());
        }
        return tag;
    }
}
