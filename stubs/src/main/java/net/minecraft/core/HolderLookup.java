// Stand-in for net.minecraft.core.HolderLookup (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

/**
 * In the game this gives registry access while (de)serializing. This host's registries are the
 * static BuiltInRegistries, so a Provider carries nothing; the mod only passes it along.
 */
public interface HolderLookup {
    interface Provider {
        /** Host: the one provider handed to SavedData save/load and ItemStack save/parse. */
        Provider EMPTY = new Provider() {
            @Override
            public String toString() {
                return "HolderLookup.Provider(host)";
            }
        };
    }
}
