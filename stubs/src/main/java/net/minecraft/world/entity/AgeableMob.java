// Stand-in for net.minecraft.world.entity.AgeableMob (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob with a baby stage (the host keeps no age: all are adults). */
public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}
