// Stand-in for net.neoforged.fml.loading.FMLEnvironment (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The physical side. Server and client share this process, as in single-player, so it is CLIENT. */
public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
