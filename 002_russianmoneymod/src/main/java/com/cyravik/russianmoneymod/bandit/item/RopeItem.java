/*
 * Lets a player tie up another nearby player by right-clicking them with the rope, or untie a
 * player they tied themselves. Either way one rope is used up unless the user is in creative mode.
 * Whether a player is tied, and by whom, is stored in BanditManager, and this item only reads and
 * changes it. The tooltip builds its usage guide from the current server config values.
 */
package com.cyravik.russianmoneymod.bandit.item;

import com.cyravik.russianmoneymod.bandit.BanditManager;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import java.util.List;
import java.util.UUID;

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
 * Верёвка Бандита - предмет для связывания игроков
 * 
 * Использование:
 * 1. Встаньте рядом с игроком (в радиусе ~3 блока)
 * 2. Направьте прицел на игрока
 * 3. Нажмите ПКМ - игрок будет связан
 * 
 * Повторное использование на связанном вами игроке - освободит его
 */
public class RopeItem extends Item {

    /**
     * Properties are passed straight to Item; the item adds no fields.
     */
    public RopeItem(Properties properties) {
        super(properties);
    }

    /**
     * The checks run in order: side, user type, target type, distance, self, then existing tie.
     * The first check that fails decides the result.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        // Только на сервере
        if (player.level().isClientSide) {
            // The client returns SUCCESS without checks; the server repeats the whole decision
            // below and is the one that changes state.
            return InteractionResult.SUCCESS;
        }

        // Проверка что бандит - серверный игрок
        if (!(player instanceof ServerPlayer bandit)) {
            // PASS leaves the click to other interaction handling, so the rope does nothing to
            // that user.
            return InteractionResult.PASS;
        }

        // Проверка что цель - игрок
        if (!(target instanceof ServerPlayer victim)) {
            // Mobs and other non-player targets fall through here with PASS, so they cannot be
            // tied.
            return InteractionResult.PASS;
        }

        // Проверка расстояния (макс 3 блока)
        if (bandit.distanceTo(victim) > 3.0) {
            bandit.sendSystemMessage(Component.literal("§c✖ Слишком далеко!"));
            return InteractionResult.FAIL;
        }

        // Нельзя связать самого себя
        if (bandit.equals(victim)) {
            bandit.sendSystemMessage(Component.literal("§c✖ Нельзя связать самого себя!"));
            return InteractionResult.FAIL;
        }

        // Если игрок уже связан - освобождаем (только если это наш бандит)
        if (BanditManager.isTied(victim)) {
            UUID tyingId = BanditManager.getTyingBandit(victim);
            if (tyingId != null && tyingId.equals(bandit.getUUID())) {
                BanditManager.untiePlayer(victim);
                if (!player.isCreative()) {
                    // Untying also uses up one rope, the same as tying.
                    stack.shrink(1);
                }
                bandit.sendSystemMessage(
                        Component.literal("§a✓ Вы развязали §e" + victim.getName().getString()));
                return InteractionResult.SUCCESS;
            } else {
                bandit.sendSystemMessage(Component.literal("§c✖ Игрок уже связан!"));
                return InteractionResult.FAIL;
            }
        }

        // Связываем игрока
        BanditManager.tiePlayer(bandit, victim);

        // Удаляем верёвку (если не креатив)
        if (!player.isCreative()) {
            // In survival a stack of one becomes empty and the rope disappears from the hand.
            stack.shrink(1);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // Lines are added in display order ahead of whatever the superclass adds.
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c§l🪢 ВЕРЁВКА БАНДИТА"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.literal("§f│ §7Как использовать:                 §f│"));
        tooltip.add(Component.literal("§f│ §e1. §fНайдите игрока                §f│"));
        tooltip.add(Component.literal("§f│ §e2. §fНажмите ПКМ по игроку         §f│"));
        tooltip.add(Component.literal("§f│    §7- Связать игрока               §f│"));
        tooltip.add(Component.literal("§f│ §e3. §fПКМ по связанному игроку      §f│"));
        tooltip.add(Component.literal("§f│    §7- Начать/остановить ведение     §f│"));
        tooltip.add(Component.literal("§f│ §e4. §fОсвобождение жертвой:         §f│"));
        // The config values are read with get() each time the tooltip is built, so the seconds and
        // chance shown follow the current settings.
        tooltip.add(Component.literal(
                "§f│    §7ПКМ по воздуху (" + ServerConfig.COMMON.bandit.untieTimeSeconds.get()
                        + " сек, шанс " + ServerConfig.COMMON.bandit.untieChancePercent.get()
                        + "%)   §f│"));
        tooltip.add(Component.literal("§f│ §e5. §fОсвобождение ножницами:       §f│"));
        // Uses the separate scissors untie time, not the one for untying by the tied player.
        tooltip.add(Component.literal("§f│    §7ПКМ ножницами по связанному (" + ServerConfig.COMMON.bandit.scissorsUntieTimeSeconds.get()
                + " сек) §f│"));
        tooltip.add(Component.literal("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c⚠ Связанный игрок не может:"));
        tooltip.add(Component.literal("§c• Быстро двигаться"));
        tooltip.add(Component.literal("§c• Прыгать"));
        tooltip.add(Component.literal("§c• Использовать предметы"));
        tooltip.add(Component.literal("§c• Атаковать"));
        // The superclass's hover text is added after the custom lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
