// Stand-in for net.minecraft.world.flag.FeatureFlagSet (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled game feature flags, by name. */
public final class FeatureFlagSet {
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public String toString() {
        return flags.toString();
    }
}
