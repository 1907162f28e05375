// Stand-in for net.neoforged.neoforge.event.entity.player.AttackEntityEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

/** A player's left click on an entity, posted before the attack; canceling stops the attack. */
public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
    /** The attacked entity is not kept: nothing here reads it. */
    public AttackEntityEvent(Player player, Entity target) {
        super(player);
    }
}
