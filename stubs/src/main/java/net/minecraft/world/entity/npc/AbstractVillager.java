// Stand-in for net.minecraft.world.entity.npc.AbstractVillager (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Villagers and traders (the host has no trading). */
public abstract class AbstractVillager extends AgeableMob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }
}
