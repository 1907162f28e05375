// Stand-in for net.minecraft.client.DeltaTracker (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client;

/**
 * Frame timing handed to HUD layers. The project's layers take it but never read it, so this
 * stand-in has no methods; the host hands out one whole-tick frame per HUD render.
 */
public interface DeltaTracker {
}
