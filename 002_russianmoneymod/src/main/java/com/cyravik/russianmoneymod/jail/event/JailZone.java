/*
 * Stores one jail point per save and derives a cube around it for containment checks. The data
 * always lives in the overworld's data storage under a fixed name, whichever level asks for it.
 * Only the block position is saved, and the box is rebuilt from it on load and on each setZone. On
 * the client a fresh empty instance is returned, so isInZone is false there.
 */
package com.cyravik.russianmoneymod.jail.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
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
        // This client-side instance is not registered with any storage, so changes made to it are
        // never saved.
        if (level.isClientSide) return new JailZone();

        ServerLevel overworld = level.getServer().overworld();
        // computeIfAbsent returns the instance already loaded, so every server-side caller shares
        // one object.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        JailZone::new,
                        (tag, provider) -> {
                            JailZone jz = new JailZone();
                            if (tag.contains("zonePos")) {
                                jz.zonePos = BlockPos.of(tag.getLong("zonePos"));
                                jz.updateZone();
                            }
                            return jz;
                        }
                ),
                DATA_NAME
        );
    }

    public JailZone() {}

    public JailZone(CompoundTag tag) {
        if (tag.contains("zonePos")) {
            zonePos = BlockPos.of(tag.getLong("zonePos"));
            updateZone();
        }
    }

    public void setZone(BlockPos pos) {
        this.zonePos = pos;
        updateZone();
        // setDirty marks the data so the new position is written at the next world save.
        setDirty();
    }

    private void updateZone() {
        if (zonePos != null) {
            // Example: a centre of (10, 64, -3) gives a box from (5, 59, -8) to (15, 69, 2), which
            // is 10 blocks along each axis.
            zone = new AABB(
                    zonePos.getX() - 5, zonePos.getY() - 5, zonePos.getZ() - 5,
                    zonePos.getX() + 5, zonePos.getY() + 5, zonePos.getZ() + 5
            );
        }
    }

    public boolean isInZone(double x, double y, double z) {
        // This is false until a position has been set or loaded.
        return zone != null && zone.contains(x, y, z);
    }

    public BlockPos getZonePos() {
        return zonePos;
    }

    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        if (zonePos != null) {
            tag.putLong("zonePos", zonePos.asLong());
        }
        return tag;
    }
}
