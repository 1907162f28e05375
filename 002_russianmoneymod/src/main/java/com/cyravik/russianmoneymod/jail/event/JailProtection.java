/*
 * Keeps jailed players from being hurt. Before damage applies, a jailed player's incoming damage
 * is set to zero, and after any damage still lands, their health is restored to maximum. Both
 * handlers ignore non-player entities and look up jail state through JailSystem for the player's
 * own level.
 */
package com.cyravik.russianmoneymod.jail.event;

import com.cyravik.russianmoneymod.jail.data.JailSystem;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class JailProtection {
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player player) {
            JailSystem jail = JailSystem.get(player.level());
            if (jail.isInJail(player.getUUID())) {
                event.setNewDamage(0);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof Player player) {
            JailSystem jail = JailSystem.get(player.level());
            if (jail.isInJail(player.getUUID())) {
                player.setHealth(player.getMaxHealth());
            }
        }
    }
}
