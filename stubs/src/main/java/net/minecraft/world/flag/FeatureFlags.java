// Stand-in for net.minecraft.world.flag.FeatureFlags (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.flag;

import java.util.Set;

/** The feature flags of this host: only the base game ("minecraft:vanilla"). */
public class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of("minecraft:vanilla"));
}
