/*
 * Police handcuffs item whose stack records, in its custom NBT tag, which player it is currently
 * locked on. Right-clicking a player goes through server, duty, 3-block distance and not-in-jail
 * checks. After that, a bound stack can only release its own player and clear the tag. An unbound
 * stack cuffs a player who is not already cuffed and stores that player's UUID and name. The
 * stored binding also drives the right-click-in-air status message, the tooltip and the
 * enchantment glint, with every tag read or write going through ItemNbtHelper.
 */
package com.cyravik.russianmoneymod.police.item;

import com.cyravik.russianmoneymod.core.util.ItemNbtHelper;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Кастомный предмет наручников.
 * - При ПКМ по игроку: надеть/снять наручники 
 * - Привязка к конкретному игроку через NBT
 * - Только для смены полиции
 */
public class HandcuffsItem extends Item {

    /**
     * Key for the suspect's UUID; whether it is present is what hasBoundPlayer treats as the cuffs
     * being in use.
     */
    private static final String BOUND_PLAYER_TAG = "BoundPlayer";
    /**
     * Display name captured at cuffing time so status and tooltip can show it without looking up
     * the player; nothing here updates it later.
     */
    private static final String BOUND_PLAYER_NAME = "BoundPlayerName";

    public HandcuffsItem(Properties properties) {
        super(properties);
    }

    /**
     * Проверяем, привязаны ли эти наручники к данному игроку
     */
    private boolean isBoundTo(ItemStack stack, UUID playerId) {
        // Returns false for an unbound stack because getBoundPlayer gives null then.
        UUID bound = getBoundPlayer(stack);
        return bound != null && bound.equals(playerId);
    }

    // === Взаимодействие с игроками ===

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                   InteractionHand hand) {
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer officer)) {
            return InteractionResult.PASS;
        }

        // Проверяем, что цель - это игрок
        if (!(target instanceof ServerPlayer suspect)) {
            return InteractionResult.PASS;
        }

        // Проверка смены
        if (!PoliceNPC.isOnDuty(officer)) {
            officer.sendSystemMessage(Component.literal("§c✖ Вы должны быть на смене!"));
            return InteractionResult.FAIL;
        }

        // Проверка дистанции
        if (officer.distanceTo(suspect) > 3.0) {
            officer.sendSystemMessage(Component.literal("§c✖ Слишком далеко!"));
            return InteractionResult.FAIL;
        }

        // Проверка: игрок в тюрьме нельзя надевать наручники
        var jailData = JailSystem.get(officer.level());
        if (jailData.isInJail(suspect.getUUID())) {
            officer.sendSystemMessage(Component.literal("§c✖ Нельзя надеть наручники на заключенного!"));
            return InteractionResult.FAIL;
        }

        // Если наручники уже привязаны к кому-то
        if (hasBoundPlayer(stack)) {
            // Снимаем, если это тот же игрок
            if (isBoundTo(stack, suspect.getUUID())) {
                // Manager state and the stack tag are changed together so the item and
                // HandcuffManager agree that the suspect is free.
                HandcuffManager.releaseSuspect(suspect);
                clearBoundPlayer(stack);
                
                // A null player argument makes the sound reach everyone nearby, the officer
                // included.
                officer.level().playSound(null, officer.blockPosition(),
                        SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);

                officer.sendSystemMessage(Component.literal("§a✓ Наручники сняты с §e" + suspect.getName().getString()));
                suspect.sendSystemMessage(Component.literal("§a✓ С вас сняли наручники"));
                return InteractionResult.SUCCESS;
            } else {
                officer.sendSystemMessage(Component.literal("§c✖ Эти наручники надеты на другого!"));
                return InteractionResult.FAIL;
            }
        }

        // Проверяем, что игрок не в наручниках
        if (HandcuffManager.isCuffed(suspect)) {
            officer.sendSystemMessage(Component.literal("§c✖ Игрок уже в наручниках!"));
            return InteractionResult.FAIL;
        }

        // Надеваем наручники
        setBoundPlayer(stack, suspect);
        HandcuffManager.cuffSuspect(officer, suspect);

        officer.level().playSound(null, officer.blockPosition(),
                SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1.0f, 1.0f);

        return InteractionResult.SUCCESS;
    }

    // === ПКМ в воздух (показать статус) ===

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Status goes to the action bar (the true flag) and only on the server; sidedSuccess still
        // reports success on both sides.
        if (!level.isClientSide && player instanceof ServerPlayer officer) {
            if (hasBoundPlayer(stack)) {
                String name = getBoundPlayerName(stack);
                // A stack with the UUID but no stored name shows nothing here, while the tooltip
                // falls back to a placeholder.
                if (name != null) {
                    player.displayClientMessage(Component.literal("§7Наручники надеты на: §e" + name), true);
                }
            } else {
                player.displayClientMessage(Component.literal("§a✓ Наручники свободны"), true);
            }
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    // === Подсказка и отображение ===

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                               List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§7Полицейское снаряжение"));
        tooltip.add(Component.literal(""));

        // The tooltip branches on the same UUID check as interaction, so it states which action a
        // right-click will perform.
        if (hasBoundPlayer(stack)) {
            String name = getBoundPlayerName(stack);
            tooltip.add(Component.literal("§c§l⚠ НАДЕТЫ ⚠"));
            tooltip.add(Component.literal("§7На: §e" + (name != null ? name : "Неизвестно")));
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§eПКМ по игроку§7 - снять"));
        } else {
            tooltip.add(Component.literal("§a✓ Свободны"));
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§eПКМ по игроку§7 - надеть"));
        }
        tooltip.add(Component.literal("§7(только на смене)"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows exactly while the stack is bound.
        return hasBoundPlayer(stack);
    }

    // === Статические методы для привязки ===

    private static CompoundTag getTag(ItemStack stack) {
        return ItemNbtHelper.getTag(stack);
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        ItemNbtHelper.saveTag(stack, tag);
    }

    /**
     * Overwrites any earlier binding; interactLivingEntity calls this only after confirming the
     * stack is unbound.
     */
    public static void setBoundPlayer(ItemStack stack, ServerPlayer suspect) {
        CompoundTag tag = getTag(stack);
        tag.putUUID(BOUND_PLAYER_TAG, suspect.getUUID());
        tag.putString(BOUND_PLAYER_NAME, suspect.getName().getString());
        saveTag(stack, tag);
    }

    public static boolean hasBoundPlayer(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // Only the UUID key counts, so a name without a UUID reads as unbound.
        return tag.contains(BOUND_PLAYER_TAG);
    }

    public static UUID getBoundPlayer(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // Returns null when unbound, which isBoundTo relies on for its false result.
        if (tag.contains(BOUND_PLAYER_TAG)) {
            return tag.getUUID(BOUND_PLAYER_TAG);
        }
        return null;
    }

    public static String getBoundPlayerName(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag.contains(BOUND_PLAYER_NAME) ? tag.getString(BOUND_PLAYER_NAME) : null;
    }

    /**
     * Removes both keys and saves, returning the stack to the unbound state that hasBoundPlayer,
     * isFoil and the tooltip detect.
     */
    public static void clearBoundPlayer(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.remove(BOUND_PLAYER_TAG);
        tag.remove(BOUND_PLAYER_NAME);
        saveTag(stack, tag);
    }
}
