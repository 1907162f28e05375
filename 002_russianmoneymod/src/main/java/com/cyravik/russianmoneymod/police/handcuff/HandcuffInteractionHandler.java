/*
 * Lets a police officer switch whether a cuffed player follows them by right-clicking that player
 * with an empty main hand. The server-side entity-interact event is filtered step by step. Both
 * sides must be server players, and the click must come from the main hand with nothing held. The
 * officer must be on duty or hold permission level 2, and the target must be cuffed by this same
 * officer. Only after every check passes is follow mode flipped through HandcuffManager and the
 * event cancelled.
 */
package com.cyravik.russianmoneymod.police.handcuff;

import com.cyravik.russianmoneymod.police.entity.PoliceNPC;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Обработчик взаимодействий наручников.
 * Наручники используются через кастомный предмет HandcuffsItem.
 * Ключ - используется через HandcuffKeyItem.
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class HandcuffInteractionHandler {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The client copy of the event returns at once, so cuff and follow state change only on
        // the server.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer officer)) return;
        if (!(event.getTarget() instanceof ServerPlayer suspect)) return;

        // Обычный ПКМ: если в наручниках и это ваш арестованный - начинаем/прекращаем следование
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ItemStack mainHand = officer.getMainHandItem();
        // Holding any item, including the cuffs or the key, skips the follow toggle entirely.
        if (!mainHand.isEmpty()) return; // Рука должна быть пустой

        // Permission level 2 lets an officer pass without being on duty, which the item checks in
        // HandcuffsItem and HandcuffKeyItem do not allow.
        if (!PoliceNPC.isOnDuty(officer) && !officer.hasPermissions(2)) {
            officer.sendSystemMessage(Component.literal("§c✖ Вы должны быть на смене!"));
            return;
        }

        if (!HandcuffManager.isCuffed(suspect)) {
            officer.displayClientMessage(Component.literal("§c✖ Игрок не в наручниках!"), true);
            return;
        }

        // Проверяем что это наш арестованный
        UUID cuffingOfficer = HandcuffManager.getCuffingOfficer(suspect);
        // A null id, meaning no recorded cuffing officer, is rejected the same way as another
        // officer's id.
        if (cuffingOfficer == null || !cuffingOfficer.equals(officer.getUUID())) {
            officer.sendSystemMessage(Component.literal("§c✖ Вы не можете вести этого игрока!"));
            return;
        }

        // Переключаем режим следования
        if (HandcuffManager.isFollowing(suspect)) {
            HandcuffManager.stopFollowing(officer, suspect);
        } else {
            HandcuffManager.startFollowing(officer, suspect);
        }

        // The event is cancelled only after a successful toggle; every earlier return leaves it
        // uncancelled.
        event.setCanceled(true);
    }
}
