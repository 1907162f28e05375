// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Where damage came from: a type name ("player" for a player's attack) and the entity responsible (may be null). */
public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the attacker), or null. */
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
