/*
 * Removes handcuffs from another player when an on-duty officer right-clicks them with this key
 * within 3 blocks, and may use up the key. interactLivingEntity checks in order: server side,
 * player target, duty, distance, then whether the target is cuffed. Only a cuffed target leads to
 * HandcuffManager.releaseSuspect, after which one key may break with probability BREAK_CHANCE. The
 * tooltip describes the same use and break chance.
 */
package com.cyravik.russianmoneymod.police.item;

import com.cyravik.russianmoneymod.police.entity.PoliceNPC;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Ключ от наручников (HandcuffsItem).
 * Работает только в руках — снимает наручники с игрока по ПКМ.
 * Шанс поломки ключа: 20% при каждом снятии наручников.
 */
public class HandcuffKeyItem extends Item {

    /**
     * Compared with Math.random(), which returns values in [0, 1), so about one release in five
     * breaks a key; the tooltip hard-codes the same 20%.
     */
    private static final double BREAK_CHANCE = 0.20; // 20% шанс поломки

    public HandcuffKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                   InteractionHand hand) {
        // The client reports SUCCESS without acting; all state changes happen in the server-side
        // call.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer officer)) return InteractionResult.PASS;

        // Проверяем, что цель - это игрок
        if (!(target instanceof ServerPlayer suspect)) {
            return InteractionResult.PASS;
        }

        // Проверка смены
        if (!PoliceNPC.isOnDuty(officer)) {
            officer.sendSystemMessage(Component.literal("§c✖ Вы должны быть на смене!"));
            return InteractionResult.FAIL;
        }

        // Дистанция
        if (officer.distanceTo(suspect) > 3.0) {
            officer.sendSystemMessage(Component.literal("§c✖ Слишком далеко!"));
            return InteractionResult.FAIL;
        }

        // Снимаем наручники
        if (HandcuffManager.isCuffed(suspect)) {
            // Any on-duty officer's key releases any cuffed player; who applied the cuffs is not
            // checked on this path.
            HandcuffManager.releaseSuspect(suspect);
            officer.sendSystemMessage(Component.literal("§a✓ Наручники сняты ключом"));
            suspect.sendSystemMessage(Component.literal("§a✓ С вас сняли наручники"));

            // Шанс поломки ключа
            if (Math.random() < BREAK_CHANCE) {
                // shrink(1) removes one key from the held stack, and a stack of one becomes empty.
                stack.shrink(1);
                officer.sendSystemMessage(Component.literal("§c⚠ Ключ сломался!"));
            }

            return InteractionResult.SUCCESS;
        }

        // An uncuffed target returns PASS before the break roll, so the key is never at risk then.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                               List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§7Ключ от наручников"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§eПКМ по игроку§7 - снять наручники"));
        tooltip.add(Component.literal("§8(20% шанс поломки)"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
