// Stand-in for net.minecraft.world.entity.ai.goal.WrappedGoal (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.goal;

/** A goal with its priority (lower runs first) inside a GoalSelector. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }
}
