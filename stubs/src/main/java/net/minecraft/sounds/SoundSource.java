// Stand-in for net.minecraft.sounds.SoundSource (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.sounds;

/** Volume category of a played sound. */
public enum SoundSource {
    BLOCKS,
    PLAYERS
}
