// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory for the common damage sources (Level.damageSources()). */
public class DamageSources {
    public DamageSource generic() {
        return new DamageSource("generic", null, null, false);
    }

    /** What /kill uses: bypasses invulnerability. */
    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null, true);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource("player", attacker, attacker, false);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource("mob", attacker, attacker, false);
    }
}
