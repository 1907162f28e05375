// Stand-in for net.neoforged.neoforge.event.entity.EntityEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Base of the events about one entity. */
public abstract class EntityEvent extends Event {
    private final Entity entity;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
