package com.cyravik.russianmoneymod.bandit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Обработчик тиков для механики бандитов
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class BanditTickHandler {

    private static int tickCounter = 0;

    /**
     * Обновляет логику бандитов каждые 2 тика (10 раз в секунду)
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Обновляем каждые 2 тика для экономии производительности
        tickCounter++;
        // Work runs on even ticks only. Past Integer.MAX_VALUE the counter wraps to an even
        // negative value, so the every-other-tick pattern holds.
        if (tickCounter % 2 != 0) {
            return;
        }

        // Получаем серверный мир Overworld
        MinecraftServer server = event.getServer();
        // Only the overworld is passed to tickAll.
        if (server == null)
            return;

        // Вызываем обновление в BanditManager
        BanditManager.tickAll(server.overworld());
    }
}
