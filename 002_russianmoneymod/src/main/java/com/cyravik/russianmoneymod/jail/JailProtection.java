/*
 * Makes jailed players immune to damage by cancelling two living-entity events on the Forge bus
 * whenever the target is a Player that JailSystem reports as jailed. Both handlers look the jail
 * up afresh from the player's m_9236_ on each event.
 */
package com.cyravik.russianmoneymod.jail;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class JailProtection {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player) {
            JailSystem jail = JailSystem.get(player.m_9236_());
            if (jail.isInJail(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player) {
            JailSystem jail = JailSystem.get(player.m_9236_());
            if (jail.isInJail(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }
}
