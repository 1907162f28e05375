// Stand-in for net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on the mod bus after registration: mods give each of their living entity types its
 * attributes, which go to DefaultAttributes (where new entities of the type get theirs).
 */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Set<EntityType<?>> done = new HashSet<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        if (!done.add(type)) {
            throw new IllegalStateException("Attributes for entity type " + type + " were put twice");
        }
        DefaultAttributes.put(type, attributes);
    }
}
