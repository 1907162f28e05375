// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound. The host plays nothing; the name is kept for logs. */
public class SoundEvent {
    private final ResourceLocation location;

    SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
