package com.cyravik.russianmoneymod.police.handcuff;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Обработчик тиков для системы наручников.
 * Обновляет следование арестованных за полицейскими.
 * 
 * Обновляет следование раз в 2 тика.
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class HandcuffTickHandler {

    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Never reset. On int overflow it wraps from an odd value to an even one, so the
        // every-second-tick rhythm continues.
        tickCounter++;
        // Обновляем следование раз в 2 тика
        if (tickCounter % 2 == 0) {
            var server = event.getServer();
            if (server != null) {
                // Only the overworld is passed to tickAll.
                HandcuffManager.tickAll(server.overworld());
            }
        }
    }
}
