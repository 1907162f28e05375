/*
 * Shields villagers carrying the loader or police tag from attacks. On every server-side tick it
 * also keeps the police-tagged villager's name and two entity flags set. These tag strings must
 * match the ones other code puts on the villagers, such as JOB_TAG in LoaderJob.
 */
package com.cyravik.russianmoneymod.jobs;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class NPCManager {

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Villager npc) {
            if (npc.m_19880_().contains("russianmoney_loader") ||
                    npc.m_19880_().contains("russianmoney_police_chief")) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof Villager npc) {
            if (npc.m_19880_().contains("russianmoney_police_chief") && !npc.m_9236_().f_46443_) {
                if (!npc.m_20147_()) {
                    npc.m_20331_(true);
                }

                // The name is rewritten only when it is missing or lacks "ПОЛИЦИИ", so a correct
                // name costs just one string check per tick.
                if (npc.m_7770_() == null ||
                        !npc.m_7770_().getString().contains("ПОЛИЦИИ")) {
                    npc.m_6593_(Component.m_237113_("§9§lНАЧАЛЬНИК ПОЛИЦИИ"));
                    npc.m_20340_(true);
                }
            }
        }
    }

    public static boolean isLoaderNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.m_19880_().contains("russianmoney_loader");
    }

    public static boolean isPoliceNPC(LivingEntity entity) {
        return entity instanceof Villager && entity.m_19880_().contains("russianmoney_police_chief");
    }
}
