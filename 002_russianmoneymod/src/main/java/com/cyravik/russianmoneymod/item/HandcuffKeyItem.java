/*
 * Implements a key that frees a handcuffed player when an on-duty officer uses it on them at close
 * range. The interact handler checks, in order, the officer's duty status in PoliceNPC, a distance
 * of at most 3.0, and the suspect's cuffed state in HandcuffManager, then releases the suspect and
 * may break the key. The tooltip states the same 20% break chance that the handler applies.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.police.HandcuffManager;
import com.cyravik.russianmoneymod.police.PoliceNPC;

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
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class HandcuffKeyItem extends Item {

    public HandcuffKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        // When the player's level has the f_46443_ flag set, SUCCESS is returned before any check
        // or release.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Only uses by one player on another are handled; any other target, or a suspect who is
        // not cuffed, falls through to PASS.
        if (player instanceof ServerPlayer officer && target instanceof ServerPlayer suspect) {
            if (!PoliceNPC.isOnDuty(officer)) {
                officer.m_213846_(Component.m_237113_("§c✖ Вы должны быть на смене!"));
                return InteractionResult.FAIL;
            }

            // A distance of exactly 3.0 is still allowed; only a strictly greater distance fails.
            if (officer.m_20270_(suspect) > 3.0) {
                officer.m_213846_(Component.m_237113_("§c✖ Слишком далеко!"));
                return InteractionResult.FAIL;
            }

            if (HandcuffManager.isCuffed(suspect)) {
                HandcuffManager.releaseSuspect(suspect);
                officer.m_213846_(Component.m_237113_("§a✓ Наручники сняты ключом"));
                suspect.m_213846_(Component.m_237113_("§a✓ С вас сняли наручники"));

                // 20% шанс поломки ключа
                if (Math.random() < 0.2) {
                    // The key is shrunk by one only after the release has already happened, so a
                    // key that breaks still frees the suspect.
                    stack.m_41774_(1);
                    officer.m_213846_(Component.m_237113_("§c⚠ Ключ сломался!"));
                }

                return InteractionResult.SUCCESS;
            }
        }

        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7Ключ от наручников"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§eПКМ по игроку§7 - снять наручники"));
        // This figure should match the 0.2 threshold used in the interact handler.
        tooltip.add(Component.m_237113_("§8(20% шанс поломки)"));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
