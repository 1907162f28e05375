/*
 * Defines a lockpick item whose usefulness depends on two NBT entries: a validity flag and an
 * owner UUID. The server checks both against the holder through isValidLockpick before any action,
 * and createValidLockpick is the only code here that writes them. Right-clicking a handcuffed
 * player hands the lockpicking attempt to HandcuffManager.startPickpocket. The tooltip and the
 * enchant glint read the same tag, so a stack without the flag shows as non-working and unglinted.
 */
package com.cyravik.russianmoneymod.jail.item;

import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.core.util.ItemNbtHelper;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
 * Отмычка для наручников
 * - ПКМ по игроку в наручниках = запустить взлом наручников
 * Уникальная: работает только у владельца (привязка через NBT)
 */
public class LockpickItem extends Item {

    public LockpickItem(Properties properties) {
        super(properties);
    }

    /**
     * Right-click in the air only checks ownership and reports it, without starting any
     * lockpicking.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // The check needs the owner's UUID from a ServerPlayer, so only the server does it; the
        // client skips straight to the shared return.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // ПРОВЕРКА УНИКАЛЬНОСТИ
            if (!isValidLockpick(stack, sp)) {
                sp.sendSystemMessage(Component.literal("§c✖ Эта отмычка не работает!"));
                // An invalid stack here, whether it is someone else's or lacks the tags, loses one
                // item from the held stack before the failure result.
                stack.shrink(1); // Удалить нерабочую отмычку
                return InteractionResultHolder.fail(stack);
            }
            
            sp.sendSystemMessage(Component.literal("§a✓ Отмычка готова"));
        }
        // Returns success on the client and consume on the server, for both a valid stick and a
        // non-player server caller.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * The checks run in order: ownership, then self-target, then cuffs. Each failure sends its own
     * message and stops. Unlike use, a failed ownership check here leaves the stack intact.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client cannot see ownership or cuff state, so it reports success at once; the
        // server's result governs the real outcome.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // If either side is not a server player, for example a mob target, the method falls
        // through to PASS so other handling may run.
        if (player instanceof ServerPlayer thief && target instanceof ServerPlayer suspect) {
            // ПРОВЕРКА УНИКАЛЬНОСТИ
            if (!isValidLockpick(stack, thief)) {
                thief.sendSystemMessage(Component.literal("§c✖ Эта отмычка не работает!"));
                return InteractionResult.FAIL;
            }

            // Нельзя взломать самого себя
            if (thief.equals(suspect)) {
                thief.sendSystemMessage(Component.literal("§c✖ Нельзя взломать самого себя!"));
                return InteractionResult.FAIL;
            }

            // Цель должна быть в наручниках
            if (!HandcuffManager.isCuffed(suspect)) {
                thief.sendSystemMessage(Component.literal("§c✖ На игроке нет наручников!"));
                return InteractionResult.FAIL;
            }

            // Запустить взлом через HandcuffManager
            if (HandcuffManager.startPickpocket(thief, suspect)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        
        return InteractionResult.PASS;
    }

    /**
     * Проверяет, является ли отмычка валидной (уникальной)
     */
    public static boolean isValidLockpick(ItemStack stack, ServerPlayer player) {
        // An empty stack, or any other item, is rejected before its tag is read.
        if (stack.isEmpty() || stack.getItem() != ModItems.LOCKPICK.get()) {
            return false;
        }
        
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // All four conditions must hold. A stack whose flag is true but whose owner is a different
        // UUID fails, and so does a stack that has the flag but no owner entry.
        return tag.contains("rm_valid_lockpick") && tag.getBoolean("rm_valid_lockpick") &&
               tag.hasUUID("rm_owner") && tag.getUUID("rm_owner").equals(player.getUUID());
    }

    /**
     * Создаёт новую валидную отмычку для игрока
     */
    public static ItemStack createValidLockpick(UUID ownerId) {
        // Builds a fresh tag rather than merging, so the stack carries only these three keys.
        ItemStack stack = new ItemStack(ModItems.LOCKPICK.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("rm_valid_lockpick", true);
        tag.putUUID("rm_owner", ownerId);
        // The creation time is stored but is not read by any code in this class.
        tag.putLong("rm_created", System.currentTimeMillis());
        ItemNbtHelper.saveTag(stack, tag);
        return stack;
    }

    /**
     * The help text is rebuilt on every render; the validity section depends only on the flag, not
     * on whether the viewer is the owner.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§6§l🔧 ТЮРЕМНАЯ ОТМЫЧКА"));
        tooltip.add(Component.literal(""));
        
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // A missing or false flag marks the stack as non-working. A valid flag with no owner entry
        // adds no status lines at all.
        if (tag.isEmpty() || !tag.contains("rm_valid_lockpick") || !tag.getBoolean("rm_valid_lockpick")) {
            tooltip.add(Component.literal("§c✖ НЕРАБОЧАЯ"));
            tooltip.add(Component.literal("§7Эта отмычка не пригодна"));
        } else {
            if (tag.hasUUID("rm_owner")) {
                UUID owner = tag.getUUID("rm_owner");
                tooltip.add(Component.literal("§a✓ Рабочая"));
                // Only the first 8 characters of the UUID string are shown, for example "123e4567"
                // out of "123e4567-e89b-…".
                tooltip.add(Component.literal("§7Владелец: §f" + owner.toString().substring(0, 8) + "..."));
            }
        }
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.literal("§f│ §7Как использовать:                 §f│"));
        tooltip.add(Component.literal("§f│ §e1. §fНайдите отмычку в стене      §f│"));
        tooltip.add(Component.literal("§f│    §7(20% шанс при ломании)        §f│"));
        tooltip.add(Component.literal("§f│ §e2. §fПодойдите к тюремной двери   §f│"));
        tooltip.add(Component.literal("§f│ §e3. §fПКМ по двери с отмычкой      §f│"));
        tooltip.add(Component.literal("§f│    §7- 50% успех / 50% поломка     §f│"));
        tooltip.add(Component.literal("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524"));
        tooltip.add(Component.literal("§f│ §c§lНОВАЯ ФУНКЦИЯ:                  §f│"));
        tooltip.add(Component.literal("§f│ §e4. §fПКМ по игроку в наручниках   §f│"));
        tooltip.add(Component.literal("§f│    §7- Взлом наручников            §f│"));
        // Time and chance are read live from the config, so the tooltip follows config changes
        // without reloading the item.
        tooltip.add(Component.literal("§f│    §7- Время: " + ServerConfig.COMMON.handcuffs.pickpocketTimeSeconds.get() + " сек    §f│"));
        tooltip.add(Component.literal("§f│    §7- Шанс: " + ServerConfig.COMMON.handcuffs.pickpocketChancePercent.get() + "%       §f│"));
        tooltip.add(Component.literal("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c§l⚠ ВНИМАНИЕ:"));
        tooltip.add(Component.literal("§c• Нельзя иметь больше одной отмычки"));
        tooltip.add(Component.literal("§c• Чужие отмычки не работают"));
        tooltip.add(Component.literal("§c• При неудаче отмычка ломается"));
        
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * Glint follows only the validity flag, so a valid stick that belongs to another player still
     * glints.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        boolean valid = tag.contains("rm_valid_lockpick") && tag.getBoolean("rm_valid_lockpick");
        return valid;
    }
}
