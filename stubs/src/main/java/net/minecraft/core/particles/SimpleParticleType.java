// Stand-in for net.minecraft.core.particles.SimpleParticleType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A particle with no extra options, known by its id. */
public class SimpleParticleType implements ParticleOptions {
    private final ResourceLocation id;

    SimpleParticleType(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
