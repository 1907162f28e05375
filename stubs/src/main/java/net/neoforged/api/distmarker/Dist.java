// Stand-in for net.neoforged.api.distmarker.Dist (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.api.distmarker;

/** The two sides a mod can run on. This host runs both in one process, as single-player does. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
