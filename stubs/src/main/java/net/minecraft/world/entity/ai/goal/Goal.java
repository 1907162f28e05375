// Stand-in for net.minecraft.world.entity.ai.goal.Goal (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.goal;

/** An AI behaviour. The host keeps goals as data only: none of them run. */
public abstract class Goal {
}
