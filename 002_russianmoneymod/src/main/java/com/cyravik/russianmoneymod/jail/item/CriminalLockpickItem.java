/*
 * Implements a lockpick that is bound to one player through custom tag data, read and written with
 * ItemNbtHelper. Right-clicking with an unbound pick binds it to the user. Right-clicking another
 * player on the server checks the binding, rejects self-targeting and targets without handcuffs,
 * then hands the attempt to HandcuffManager.startPickpocket. The rm_valid_lockpick and rm_owner
 * keys decide validity in both interaction paths, in the tooltip and in the glint.
 */
package com.cyravik.russianmoneymod.jail.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;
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

public class CriminalLockpickItem extends Item {

    public CriminalLockpickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client answers SUCCESS without checking anything; every real check runs only on the
        // server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;

        // Targets that are not players fall through to PASS.
        if (player instanceof ServerPlayer thief && target instanceof ServerPlayer suspect) {
            // Проверяем, валидна ли отмычка
            if (!isValidLockpick(stack, thief)) {
                thief.sendSystemMessage(Component.literal("§c✖ Эта отмычка не работает!"));
                return InteractionResult.FAIL;
            }

            if (thief.equals(suspect)) {
                thief.sendSystemMessage(Component.literal("§c✖ Нельзя взломать самого себя!"));
                return InteractionResult.FAIL;
            }

            // Проверяем, в наручниках ли цель
            if (!HandcuffManager.isCuffed(suspect)) {
                thief.sendSystemMessage(Component.literal("§c✖ На игроке нет наручников!"));
                RussianMoneyMod.LOGGER.debug("Попытка взлома: цель {} не в наручниках (rm_cuffed={})",
                        suspect.getName().getString(),
                        suspect.getPersistentData().getBoolean("rm_cuffed"));
                return InteractionResult.FAIL;
            }

            // Начинаем взлом
            if (HandcuffManager.startPickpocket(thief, suspect)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // On the client the stack is left unchanged and only sidedSuccess is returned.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (!isValidLockpick(stack, sp)) {
                CompoundTag tag = ItemNbtHelper.getTag(stack);
                // Any stored owner blocks binding here, so once a pick has an owner it is refused
                // rather than bound again.
                if (tag.hasUUID("rm_owner")) {
                    sp.sendSystemMessage(Component.literal("§c✖ Эта отмычка принадлежит другому игроку!"));
                    return InteractionResultHolder.fail(stack);
                }
                // The stack in hand is changed in place, so the binding takes effect immediately.
                makeValidForPlayer(stack, sp);
                sp.sendSystemMessage(Component.literal("§a✓ Отмычка активирована для вас!"));
            } else {
                sp.sendSystemMessage(Component.literal("§a✓ Криминальная отмычка готова"));
                sp.sendSystemMessage(Component.literal("§7Используйте на игроке в наручниках!"));
            }
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static boolean isValidLockpick(ItemStack stack, ServerPlayer player) {
        // A stack of any other item is never valid, even if it carries the same tags.
        if (stack.isEmpty() || stack.getItem() != ModItems.CRIMINAL_LOCKPICK.get()) return false;
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // All four conditions must hold: the flag is present, the flag is true, an owner is
        // stored, and that owner matches the player's UUID.
        return tag.contains("rm_valid_lockpick") && tag.getBoolean("rm_valid_lockpick") &&
                tag.hasUUID("rm_owner") && tag.getUUID("rm_owner").equals(player.getUUID());
    }

    public static void makeValidForPlayer(ItemStack stack, ServerPlayer player) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        tag.putBoolean("rm_valid_lockpick", true);
        tag.putUUID("rm_owner", player.getUUID());
        // rm_created stores the binding time in milliseconds since the epoch.
        tag.putLong("rm_created", System.currentTimeMillis());
        ItemNbtHelper.saveTag(stack, tag);
    }

    /**
     * Builds a pick already bound to the given UUID, without needing that player online. It starts
     * from a new empty tag, so no earlier data is kept.
     */
    public static ItemStack createValidLockpick(UUID ownerId) {
        ItemStack stack = new ItemStack(ModItems.CRIMINAL_LOCKPICK.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("rm_valid_lockpick", true);
        tag.putUUID("rm_owner", ownerId);
        tag.putLong("rm_created", System.currentTimeMillis());
        ItemNbtHelper.saveTag(stack, tag);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c§l🔓 КРИМИНАЛЬНАЯ ОТМЫЧКА"));
        tooltip.add(Component.literal(""));

        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // If the flag is true but no owner is stored, neither status branch adds lines, so only
        // the header and instructions appear.
        if (!tag.isEmpty() && tag.contains("rm_valid_lockpick") && tag.getBoolean("rm_valid_lockpick")) {
            if (tag.hasUUID("rm_owner")) {
                UUID owner = tag.getUUID("rm_owner");
                String ownerName = "Неизвестно";
                // The owner's name resolves only when a server is reachable and the owner is
                // online; otherwise the fallback text is shown.
                if (RussianMoneyMod.getServer() != null) {
                    ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(owner);
                    if (player != null) ownerName = player.getName().getString();
                }
                tooltip.add(Component.literal("§a✓ Рабочая"));
                tooltip.add(Component.literal("§7Владелец: §e" + ownerName));
                // Only the first 8 characters of the UUID are shown, which is its first
                // hyphen-free group.
                tooltip.add(Component.literal("§7ID: §8" + owner.toString().substring(0, 8) + "..."));
            }
        } else {
            tooltip.add(Component.literal("§e⚡ НЕАКТИВНАЯ"));
            tooltip.add(Component.literal("§7Нажмите ПКМ чтобы активировать"));
            tooltip.add(Component.literal("§7(привяжется к вам)"));
        }

        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.literal("§f│ §7Как использовать:                 §f│"));
        tooltip.add(Component.literal("§f│ §e1. §fНайдите игрока в наручниках  §f│"));
        tooltip.add(Component.literal("§f│ §e2. §fНажмите ПКМ по игроку         §f│"));
        // The config values are read again each time the tooltip is built, so it always shows the
        // current settings.
        tooltip.add(Component.literal("§f│    §7- Время: " + ServerConfig.COMMON.handcuffs.pickpocketTimeSeconds.get() + " сек    §f│"));
        tooltip.add(Component.literal("§f│    §7- Шанс: " + ServerConfig.COMMON.handcuffs.pickpocketChancePercent.get() + "%       §f│"));
        tooltip.add(Component.literal("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c§l⚠ ВНИМАНИЕ:"));
        tooltip.add(Component.literal("§c• Отмычка привязана к игроку"));
        tooltip.add(Component.literal("§c• Чужие отмычки не работают"));
        tooltip.add(Component.literal("§c• При неудаче отмычка может сломаться"));
        tooltip.add(Component.literal("§e• ПКМ по пустому месту - активировать"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint checks only the flag and not the owner, so a pick bound to another player
        // still shines.
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        return tag.contains("rm_valid_lockpick") && tag.getBoolean("rm_valid_lockpick");
    }
}
