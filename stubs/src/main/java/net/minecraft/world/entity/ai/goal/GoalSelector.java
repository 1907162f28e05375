// Stand-in for net.minecraft.world.entity.ai.goal.GoalSelector (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

/** The goals of one mob, each with a priority. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** The live set: clearing it removes every goal. */
    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
