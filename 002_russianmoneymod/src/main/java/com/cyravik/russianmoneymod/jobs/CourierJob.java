/*
 * Sends a chat message with the configured courier reward when a server-side player right-clicks a
 * block that counts as a delivery point. Nothing is sent when courier jobs are turned off in
 * config.
 */
package com.cyravik.russianmoneymod.jobs;

import com.cyravik.russianmoneymod.config.JobsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class CourierJob {
    public static void register() {
        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(CourierJob.class);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Handling stops unless the clicking entity is a server-side player.
        if(!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        if(isDeliveryPoint(pos)) {
            completeDelivery(player);
        }
    }

    private static boolean isDeliveryPoint(BlockPos pos) {
        // Пока любая точка считается точкой доставки
        return true;
    }

    private static void completeDelivery(ServerPlayer player) {
        // The enabled flag is checked only after a click has passed the delivery-point test.
        if(!JobsConfig.Courier.ENABLED.get()) return;

        int reward = JobsConfig.Courier.BASE_REWARD.get();
        player.sendSystemMessage(Component.literal("Доставка завершена! Получено " + reward + "₽"));
    }
}
