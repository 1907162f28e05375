// Stand-in for net.neoforged.neoforge.common.util.TriState (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.common.util;

/** An answer that can also be "no opinion" (DEFAULT: let the game decide). */
public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
