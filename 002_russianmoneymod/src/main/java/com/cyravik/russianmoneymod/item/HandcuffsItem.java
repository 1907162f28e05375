/*
 * Handcuffs item that records in its own stack's NBT which player it holds, and uses that record
 * to choose between cuffing and releasing when an officer uses it on another player. The entity
 * interaction first filters on side, player types, duty, jail status and range. It then either
 * releases the bound suspect through HandcuffManager and clears the record, or writes a new record
 * and asks HandcuffManager to cuff the suspect. The static NBT helpers are the only code that
 * reads or writes the two keys. The tooltip, the m_5812_ answer and the air-use message all depend
 * on hasBoundPlayer.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.jail.JailSystem;
import com.cyravik.russianmoneymod.police.HandcuffManager;
import com.cyravik.russianmoneymod.police.PoliceNPC;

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

import org.jetbrains.annotations.Nullable;

/**
 * Предмет «Наручники» для сотрудников полиции.
 *
 * Функционал:
 * • ПКМ по игроку — надеть наручники (только на смене).
 * • ПКМ по игроку с наручниками — снять наручники.
 * • В статус-баре ActionBar показывается имя заключённого на текущем предмете.
 */
public class HandcuffsItem extends Item {
    /**
     * Key holding the bound suspect's UUID; whether a stack counts as bound depends only on this
     * key being present.
     */
    private static final String BOUND_PLAYER_TAG = "BoundPlayer";
    /**
     * Key for the suspect's display name, copied when the cuffs are put on and not refreshed
     * afterwards, so it is used only for display.
     */
    private static final String BOUND_PLAYER_NAME = "BoundPlayerName";

    public HandcuffsItem(Properties properties) {
        super(properties);
    }

    // ── Взаимодействие ───────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6880_(ItemStack stack,
                                     Player player,
                                     LivingEntity target,
                                     InteractionHand hand) {
        // When the level flag f_46443_ is set, the method reports SUCCESS without touching any
        // state, so stack changes and HandcuffManager calls happen only where both sides are
        // ServerPlayer instances.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer officer)) return InteractionResult.PASS;
        if (!(target instanceof ServerPlayer suspect)) return InteractionResult.PASS;

        // The duty and distance checks run before the release branch, so removing cuffs also needs
        // the officer on duty and the suspect within range. The jail check only blocks cuffing.
        if (!PoliceNPC.isOnDuty(officer)) {
            officer.m_213846_(Component.m_237113_("§c✖ Вы должны быть на смене!"));
            return InteractionResult.FAIL;
        }

        JailSystem jail = JailSystem.get(officer.m_9236_());
        // The jail check is skipped when this stack is already bound to the suspect, so a player
        // jailed while cuffed can still be released with the same pair.
        if (!isBoundTo(stack, suspect.m_20148_()) && jail.isInJail(suspect.m_20148_())) {
            officer.m_213846_(Component.m_237113_("§c✖ Нельзя надеть наручники на заключённого!"));
            return InteractionResult.FAIL;
        }

        // The check uses a strict greater-than, so a value of exactly 3 from m_20270_ still passes
        // and 3.1 fails.
        if (officer.m_20270_(suspect) > 3) {
            officer.m_213846_(Component.m_237113_("§c✖ Слишком далеко!"));
            return InteractionResult.FAIL;
        }

        // A bound stack can only release: it never rebinds to a new target until clearBoundPlayer
        // has removed the UUID key.
        if (hasBoundPlayer(stack)) {
            // Снять наручники
            if (isBoundTo(stack, suspect.m_20148_())) {
                // HandcuffManager is released before the tag is cleared, and both happen in the
                // same call, so the stack record and the manager's cuffed state change together.
                HandcuffManager.releaseSuspect(suspect);
                clearBoundPlayer(stack);
                officer.m_9236_().m_5594_(null, officer.m_20183_(),
                        SoundEvents.f_11794_,
                        SoundSource.PLAYERS, 1.0F, 1.0F);

                officer.m_213846_(Component.m_237113_("§a✓ Наручники сняты с §e"
                        + suspect.m_7755_().getString()));
                suspect.m_213846_(Component.m_237113_("§a✓ С вас сняли наручники"));
                officer.m_5661_(Component.m_237113_("§a✓ Наручники сняты"), true);
                suspect.m_5661_(Component.m_237113_("§a✓ Вы свободны"), true);

                return InteractionResult.SUCCESS;
            } else {
                // When the stack holds someone else, nobody is uncuffed and the stack keeps its
                // binding.
                officer.m_213846_(Component.m_237113_("§c✖ Эти наручники надеты на другого!"));
                officer.m_5661_(Component.m_237113_("§c✖ Наручники надеты на другого"), true);
                return InteractionResult.FAIL;
            }
        }

        // This catches suspects cuffed with a different stack, which this stack's own NBT cannot
        // show, because HandcuffManager keeps that state.
        if (HandcuffManager.isCuffed(suspect)) {
            officer.m_213846_(Component.m_237113_("§c✖ Игрок уже в наручниках!"));
            officer.m_5661_(Component.m_237113_("§c✖ Игрок уже в наручниках"), true);
            return InteractionResult.FAIL;
        }

        // The stack is bound before the manager call; the next use of this stack on the same
        // suspect then takes the release branch above.
        setBoundPlayer(stack, suspect);
        HandcuffManager.cuffSuspect(officer, suspect);

        officer.m_9236_().m_5594_(null, officer.m_20183_(),
                SoundEvents.f_11672_,
                SoundSource.PLAYERS, 1.0F, 1.0F);

        officer.m_5661_(Component.m_237113_("§a✓ Наручники надеты на §e"
                + suspect.m_7755_().getString()), true);

        return InteractionResult.SUCCESS;
    }

    // ── Use (ПКМ в воздух) ───────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Air use only reports the current binding back to the player; it changes neither the
        // stack nor HandcuffManager.
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_ && player instanceof ServerPlayer officer) {
            if (hasBoundPlayer(stack)) {
                String boundName = getBoundPlayerName(stack);
                if (boundName != null) {
                    player.m_5661_(Component.m_237113_("§7Наручники надеты на: §e" + boundName), true);
                }
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7Полицейское снаряжение"));
        tooltip.add(Component.m_237113_(""));

        if (hasBoundPlayer(stack)) {
            String boundName = getBoundPlayerName(stack);
            tooltip.add(Component.m_237113_("§c§l⚠ НАДЕТЫ ⚠"));
            // The "Неизвестно" fallback covers a bound stack whose name lookup returns null.
            tooltip.add(Component.m_237113_("§7На: §e" + (boundName != null ? boundName : "Неизвестно")));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§eПКМ по игроку§7 - снять"));
        } else {
            tooltip.add(Component.m_237113_("§a✓ Свободны"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§eПКМ по игроку§7 - надеть"));
        }

        tooltip.add(Component.m_237113_("§7(только на смене)"));

        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // The same condition the tooltip uses, so the two always agree on whether the cuffs are
        // on.
        return hasBoundPlayer(stack);
    }

    // ── NBT хелперы ──────────────────────────────────────────────────────────

    public static void setBoundPlayer(ItemStack stack, ServerPlayer player) {
        // UUID and name are written in the same call so they describe the same player; writing
        // again overwrites both keys.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(BOUND_PLAYER_TAG, player.m_20148_());
        tag.m_128359_(BOUND_PLAYER_NAME, player.m_7755_().getString());
    }

    public static boolean hasBoundPlayer(ItemStack stack) {
        // A stack with no tag and a tag without the UUID key both give false; the name key alone
        // does not make a stack count as bound.
        return stack.m_41782_() && stack.m_41783_().m_128441_(BOUND_PLAYER_TAG);
    }

    public static UUID getBoundPlayer(ItemStack stack) {
        // Returns null for unbound stacks, which isBoundTo handles before it compares.
        if (!hasBoundPlayer(stack)) return null;
        return stack.m_41783_().m_128342_(BOUND_PLAYER_TAG);
    }

    public static String getBoundPlayerName(ItemStack stack) {
        if (!hasBoundPlayer(stack)) return null;
        return stack.m_41783_().m_128461_(BOUND_PLAYER_NAME);
    }

    public static void clearBoundPlayer(ItemStack stack) {
        // Does nothing on a stack with no tag; removing the UUID key is what makes hasBoundPlayer
        // return false afterwards.
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(BOUND_PLAYER_TAG);
            stack.m_41783_().m_128473_(BOUND_PLAYER_NAME);
        }
    }

    private boolean isBoundTo(ItemStack stack, UUID playerUUID) {
        UUID boundUUID = getBoundPlayer(stack);
        // The null guard means an unbound stack never matches any player.
        return boundUUID != null && boundUUID.equals(playerUUID);
    }
}
