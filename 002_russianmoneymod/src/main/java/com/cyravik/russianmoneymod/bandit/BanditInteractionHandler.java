package com.cyravik.russianmoneymod.bandit;

import com.cyravik.russianmoneymod.bandit.network.UntieRequestPacket;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "russianmoneymod")
public class BanditInteractionHandler {

    /**
     * Обрабатывает ПКМ по сущности
     * 1. Если Shears по Tied игроку -> Обрезание / Офицер. метод
     * 2. Если Empty Hand по Tied игроку ОТ СВОЕГО Бандита -> Взятие на поводок
     * (Follow)
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // All tie, shears and leading state changes happen on the server side only.
        if (event.getLevel().isClientSide())
            return;
        if (!(event.getEntity() instanceof ServerPlayer bandit))
            return;
        if (!(event.getTarget() instanceof ServerPlayer target))
            return;
        // The event fires once per hand. Only the main-hand pass is handled, so one click acts
        // once and the main-hand item is the one checked.
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        ItemStack stack = bandit.getMainHandItem();

        // 1. Использование ножниц для обрезания (Officer Method)
        if (stack.getItem() == Items.SHEARS) {
            // Shears on a tied player start the timed scissors untie. Canceling keeps vanilla
            // shearing from also running.
            if (BanditManager.isTied(target)) {
                BanditManager.startScissorsUntie(bandit, target);
                event.setCanceled(true);
            } else {
                bandit.sendSystemMessage(Component.literal("§c✖ Игрок не связан!"));
            }
            // Shears never reach the empty-hand branch, whether or not the target is tied.
            return;
        }

        // 2. Поводок (Empty Hand) - ПКМ по СВОЕМУ рабу чтобы взять/отпустить
        if (stack.isEmpty()) {
            // An untied target gets no message and the event is not canceled.
            if (!BanditManager.isTied(target))
                return;

            UUID tyingId = BanditManager.getTyingBandit(target);
            // Only the bandit whose UUID is stored for the target may lead. A null id is treated
            // as someone else's captive.
            if (tyingId != null && tyingId.equals(bandit.getUUID())) {
                // Это наш раб
                if (BanditManager.isFollowing(target)) {
                    // Clicking again toggles leading on and off.
                    BanditManager.stopLeading(bandit, target);
                } else {
                    BanditManager.startLeading(bandit, target);
                }
                event.setCanceled(true);
            } else {
                // Чужой раб
                bandit.sendSystemMessage(Component.literal("§c✖ Вы не можете вести этого игрока!"));
            }
        }
    }

    /**
     * ПКМ в воздух (Right Click Empty)
     * - Если связан: Освобождение (Escape)
     */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // The event fires only on the client, so the click is carried to the server.
        if (event.getLevel().isClientSide()) {
            if (event.getHand() == InteractionHand.MAIN_HAND)
                PacketDistributor.sendToServer(new UntieRequestPacket());
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        // Освобождение самим связанным игроком
        if (BanditManager.isTied(player)) {
            // The tied player's own empty-hand click starts the escape attempt.
            BanditManager.startUntie(player);
            return;
        }
    }
}
