// Stand-in for net.neoforged.neoforge.common.damagesource.DamageContainer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** One hit on a living entity: how much damage is left to apply. */
public class DamageContainer {
    private float newDamage;

    /** The source is part of NeoForge's shape; this host's listeners only change the amount. */
    public DamageContainer(DamageSource source, float damage) {
        this.newDamage = damage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }
}
