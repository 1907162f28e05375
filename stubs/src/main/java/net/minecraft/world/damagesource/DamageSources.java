// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

/** Factory for damage sources (Level.damageSources()). */
public class DamageSources {
    public DamageSource playerAttack(Player attacker) {
        return new DamageSource("player", attacker);
    }
}
