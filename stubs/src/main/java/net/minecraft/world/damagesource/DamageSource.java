// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * Where damage came from: a type name ("generic", "player", "mob", "genericKill"), the entity that
 * dealt it directly and the entity responsible for it (both may be null).
 */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible (the attacker, the shooter of an arrow...), or null. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that actually hit (the arrow itself, or the attacker in melee), or null. */
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** True for damage that even invulnerable entities take (/kill). */
    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
