/*
 * Turns villagers tagged "russianmoney_npc" into fixed fixtures that cannot be killed, and
 * provides tag checks that tell job villagers apart. Damage is zeroed before it lands and health
 * is refilled after it. Knockback is cancelled. Each tick, movement and gravity are cleared and
 * any horizontal drift is undone. The handlers keep no state of their own; the entity's tag set is
 * the only marker they read.
 */
package com.cyravik.russianmoneymod.jobs.npc;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class NPCManager {

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Villager npc && npc.getTags().contains("russianmoney_npc")) {
            // Prevent damaging NPC
            event.setNewDamage(0);
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Villager npc && npc.getTags().contains("russianmoney_npc")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Runs after damage is applied, so any health lost despite the zeroing in the Pre handler
        // is restored to the maximum.
        if (event.getEntity() instanceof Villager npc && npc.getTags().contains("russianmoney_npc")) {
            // Reset health
            npc.setHealth(npc.getMaxHealth());
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // This fires at the start of every entity's tick, so only the type and tag check keeps
        // other villagers unaffected.
        if (event.getEntity() instanceof Villager npc && npc.getTags().contains("russianmoney_npc")) {
            // Force completely frozen and anchored
            npc.setDeltaMovement(0, 0, 0);
            npc.setNoGravity(true);
            
            // Hard lock position
            if (npc.xOld != npc.getX() || npc.zOld != npc.getZ()) {
                // xOld and zOld hold the position from the previous tick, so a horizontal move is
                // snapped back while the current Y is kept.
                npc.teleportTo(npc.xOld, npc.getY(), npc.zOld);
            }
        }
    }

    /**
     * The job checks test only the villager type and one role tag. They do not require
     * "russianmoney_npc", so a role villager gets the protections above only if it carries both
     * tags.
     */
    public static boolean isLoaderNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.getTags().contains("russianmoney_loader");
    }

    public static boolean isBusNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.getTags().contains("russianmoney_bus");
    }

    public static boolean isFarmNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.getTags().contains("russianmoney_farm");
    }

    public static boolean isPoliceNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.getTags().contains("russianmoney_police_chief");
    }

    public static boolean isTaxiNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.getTags().contains("russianmoney_taxi");
    }
}
