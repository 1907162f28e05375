// Stand-in for net.minecraft.world.entity.PathfinderMob (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that can walk to places (the host does no path finding). */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
