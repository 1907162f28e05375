// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** The vanilla particles the mod spawns (the host draws none). */
public final class ParticleTypes {
    public static final SimpleParticleType CRIT = particle("crit");
    public static final SimpleParticleType END_ROD = particle("end_rod");
    public static final SimpleParticleType FIREWORK = particle("firework");
    public static final SimpleParticleType HAPPY_VILLAGER = particle("happy_villager");
    public static final SimpleParticleType HEART = particle("heart");
    public static final SimpleParticleType PORTAL = particle("portal");
    public static final SimpleParticleType SMOKE = particle("smoke");

    private ParticleTypes() {
    }

    private static SimpleParticleType particle(String path) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(path));
    }
}
