// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.particles;

/** What Level.addParticle / ServerLevel.sendParticles take. */
public interface ParticleOptions {
}
