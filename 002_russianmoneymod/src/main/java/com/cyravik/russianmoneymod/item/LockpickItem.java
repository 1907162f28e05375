/*
 * Lockpick item whose usefulness rests entirely on its NBT: a stack works only if it is the
 * LOCKPICK item, carries rm_valid_lockpick set to true and stores an rm_owner UUID equal to the
 * holding player's. createValidLockpick builds stacks that meet these rules for a given player.
 * Using the item in the air checks it and removes one item from a stack that fails the check. The
 * crafting hook likewise removes one item and sends a refusal message. The tooltip and m_5812_
 * look only at the flag, not the owner, so a stack can be marked as working yet fail
 * isValidLockpick for a player who is not its owner.
 */
package com.cyravik.russianmoneymod.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Отмычка для открытия тюремных дверей.
 *
 * • Валидные отмычки имеют rm_valid_lockpick = true в NBT.
 * • Привязаны к конкретному игроку по UUID.
 */
public class LockpickItem extends Item {

    public LockpickItem(Properties properties) {
        super(properties);
    }

    // ── Использование ────────────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Проверяем что отмычка валидная
            if (!isValidLockpick(stack, sp)) {
                sp.m_213846_(Component.m_237113_("§c✖ Эта отмычка не работает!"));
                stack.m_41774_(1);
                return InteractionResultHolder.m_19100_(stack);
            }

            // A valid pick is neither consumed nor changed here; this path only sends the two
            // messages.
            sp.m_213846_(Component.m_237113_("§a✓ Отмычка готова к использованию"));
            sp.m_213846_(Component.m_237113_("§7Используйте её на тюремной двери"));
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // ── Валидация ────────────────────────────────────────────────────────────

    /** Является ли этот стак валидной отмычкой для данного игрока. */
    public static boolean isValidLockpick(ItemStack stack, ServerPlayer player) {
        // The item comparison stops the same tags on any other item from passing.
        if (stack.m_41619_() || stack.m_41720_() != ModItems.LOCKPICK.get()) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        // All four conditions must hold. For example, a pick created for player A fails for player
        // B, and so does a stack whose flag is false or whose owner is missing or not stored as a
        // UUID.
        return tag.m_128441_("rm_valid_lockpick")
                && tag.m_128471_("rm_valid_lockpick")
                && tag.m_128403_("rm_owner")
                && tag.m_128342_("rm_owner").equals(player.m_20148_());
    }

    /** Создать валидную отмычку, привязанную к игроку. */
    public static ItemStack createValidLockpick(UUID playerUUID) {
        ItemStack stack = new ItemStack(ModItems.LOCKPICK.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("rm_valid_lockpick", true);
        tag.m_128362_("rm_owner", playerUUID);
        // Stores the creation time in epoch milliseconds next to the flag and owner.
        tag.m_128356_("rm_created", System.currentTimeMillis());
        return stack;
    }

    // ── Крафт ────────────────────────────────────────────────────────────────

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        // Only the server-side path removes one item from the passed stack and sends the message;
        // super is called either way.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_("§c✖ Отмычки нельзя скрафтить!"));
            stack.m_41774_(1);
        }
        super.m_7836_(stack, level, player);
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§6§l🔧 ТЮРЕМНАЯ ОТМЫЧКА"));
        tooltip.add(Component.m_237113_(""));

        // This checks only the flag, so a working label can appear even when the holder is not the
        // owner.
        boolean valid = stack.m_41782_() && stack.m_41783_().m_128441_("rm_valid_lockpick")
                && stack.m_41783_().m_128471_("rm_valid_lockpick");

        if (valid) {
            // A flagged stack without an owner UUID shows neither the status line nor the owner
            // line.
            if (stack.m_41783_().m_128403_("rm_owner")) {
                UUID owner = stack.m_41783_().m_128342_("rm_owner");
                tooltip.add(Component.m_237113_("§a✓ Рабочая"));
                // Shows the first eight characters of the UUID string, the leading hex group of
                // the standard 36-character form, followed by an ellipsis.
                tooltip.add(Component.m_237113_("§7Владелец: §f" + owner.toString().substring(0, 8) + "..."));
            }
        } else {
            tooltip.add(Component.m_237113_("§c✖ НЕРАБОЧАЯ"));
            tooltip.add(Component.m_237113_("§7Эта отмычка не пригодна"));
        }

        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.m_237113_("§f│ §7Как использовать:                 §f│"));
        tooltip.add(Component.m_237113_("§f│ §e1. §fНайдите отмычку в стене      §f│"));
        tooltip.add(Component.m_237113_("§f│    §7(20% шанс при ломании)        §f│"));
        tooltip.add(Component.m_237113_("§f│ §e2. §fПодойдите к тюремной двери   §f│"));
        tooltip.add(Component.m_237113_("§f│ §e3. §fПКМ по двери с отмычкой      §f│"));
        tooltip.add(Component.m_237113_("§f│    §7- 50% успех / 50% поломка     §f│"));
        tooltip.add(Component.m_237113_("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§c§l⚠ ВНИМАНИЕ:"));
        tooltip.add(Component.m_237113_("§c• Нельзя иметь больше одной отмычки"));
        tooltip.add(Component.m_237113_("§c• Чужие отмычки не работают"));
        tooltip.add(Component.m_237113_("§c• При неудаче отмычка ломается"));

        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Uses the same flag-only test as the tooltip, so ownership has no effect on this result.
        return stack.m_41782_() && stack.m_41783_().m_128441_("rm_valid_lockpick")
                && stack.m_41783_().m_128471_("rm_valid_lockpick");
    }
}
