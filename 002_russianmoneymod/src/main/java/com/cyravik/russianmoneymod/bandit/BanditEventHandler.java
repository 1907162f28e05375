/*
 * Stops players that BanditManager reports as tied from using blocks, items and entities, from
 * attacking and from jumping. Every handler follows the same path: it skips anything that is not a
 * server-side player, asks BanditManager.isTied, and only for a tied player shows a message and
 * blocks the action. Jumps cannot be cancelled like the other events, so that handler removes the
 * upward velocity instead. The class keeps no state of its own, so tied status changes only
 * through BanditManager.
 */
package com.cyravik.russianmoneymod.bandit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Обработчик событий для связанных игроков
 * 
 * Запрещает связанным игрокам:
 * - Использовать блоки (правый клик)
 * - Использовать предметы
 * - Взаимодействовать с сущностями
 * - Атаковать
 * - Прыгать
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class BanditEventHandler {

    /**
     * Запрет использования блоков (правый клик по блоку)
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // On the logical client the entity is not a ServerPlayer, so the handler returns there and
        // the cancel decision is made only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        // Passing true shows the text on the action bar, so repeated clicks replace the line
        // instead of filling the chat.
        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете использовать блоки!"), true);
        // Cancelling stops the server from applying the right-click to the block.
        event.setCanceled(true);
    }

    /**
     * Запрет использования предметов
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете использовать предметы!"), true);
        event.setCanceled(true);
    }

    /**
     * Запрет взаимодействия с сущностями
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете взаимодействовать!"), true);
        event.setCanceled(true);
    }

    /**
     * Запрет использования левого клика (атака)
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // LeftClickBlock covers hitting or starting to break a block, which is why the message
        // talks about attacking.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете атаковать!"), true);
        event.setCanceled(true);
    }

    /**
     * Запрет атаки сущностей (левый клик по сущности)
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // In AttackEntityEvent the entity is the attacker, so only the tied player's own hits are
        // blocked, not hits on them.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете атаковать!"), true);
        event.setCanceled(true);
    }

    /**
     * Запрет прыжков
     */
    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        // The jump event fires for every living entity, so this check also filters out mobs and
        // other non-player entities.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!BanditManager.isTied(player))
            return;

        // Отменяем прыжок - убираем вертикальную скорость
        player.setDeltaMovement(player.getDeltaMovement().multiply(1, 0, 1));
        // Marks the player so the server sends the changed motion to the client; without it the
        // client could keep its own upward speed. For example, (0.2, 0.42, -0.1) becomes (0.2, 0,
        // -0.1).
        player.hurtMarked = true;

        // Показываем сообщение на Actionbar (не спамит в чате)
        player.displayClientMessage(
                Component.literal("§c✖ Вы связаны! Не можете прыгать!"), true);
    }
}
