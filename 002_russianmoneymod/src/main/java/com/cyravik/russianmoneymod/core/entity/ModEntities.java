/*
 * Registers the police NPC entity type through a deferred register and, on the mod event bus,
 * supplies its attributes. register(eventBus) has to be called so the entry is created before
 * registerAttributes reads POLICE_NPC.get().
 */
package com.cyravik.russianmoneymod.core.entity;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "russianmoneymod");

    /**
     * A 0.6 by 1.8 hitbox in the MISC category, tracked within 64 and updated every tick.
     */
    public static final Supplier<EntityType<PoliceNPC>> POLICE_NPC = ENTITIES.register("police_npc",
            () -> EntityType.Builder.<PoliceNPC>of(PoliceNPC::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .setTrackingRange(64)
                    .setUpdateInterval(1)
                    .build("police_npc"));

    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // get() resolves only after the deferred registration has run on the mod bus.
        event.put(POLICE_NPC.get(), PoliceNPC.createAttributes().build());
        RussianMoneyMod.LOGGER.info("Зарегистрированы атрибуты для PoliceNPC");
    }
}
