/*
 * Compass item that stores a target player's UUID and name in its stack's compound tag.
 * createForTarget builds such a stack. The two static getters read the values back and return null
 * when the tag or key is missing. The tooltip override shows the stored name.
 */
package com.cyravik.russianmoneymod.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Полицейский компас, привязанный к цели
 */
public class PoliceCompassItem extends Item {
    
    /**
     * Writer and readers share these keys, so renaming one makes existing stacks read as
     * unconfigured.
     */
    private static final String TARGET_UUID_TAG = "TargetUUID";
    private static final String TARGET_NAME_TAG = "TargetName";
    
    public PoliceCompassItem(Properties properties) {
        super(properties);
    }
    
    /**
     * Создает компас, настроенный на цель
     */
    public static ItemStack createForTarget(UUID targetUUID, String targetName) {
        ItemStack stack = new ItemStack(ModItems.POLICE_COMPASS.get());
        // m_41784_ yields the stack's tag for writing, and the UUID and name go under separate
        // keys so each getter can check its own key.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(TARGET_UUID_TAG, targetUUID);
        tag.m_128359_(TARGET_NAME_TAG, targetName);
        return stack;
    }
    
    /**
     * Получает UUID цели из компаса
     */
    public static UUID getTargetUUID(ItemStack stack) {
        // Null is returned when the m_41782_ check fails or TargetUUID is absent, so callers must
        // handle an unconfigured compass.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TARGET_UUID_TAG)) {
            return stack.m_41783_().m_128342_(TARGET_UUID_TAG);
        }
        return null;
    }
    
    /**
     * Получает имя цели из компаса
     */
    public static String getTargetName(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TARGET_NAME_TAG)) {
            return stack.m_41783_().m_128461_(TARGET_NAME_TAG);
        }
        return null;
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String targetName = getTargetName(stack);
        // §7 and §e are Minecraft formatting codes for grey and yellow. The blank line separates
        // the target from the lines above it.
        if (targetName != null) {
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§7Отслеживает: §e" + targetName));
        } else {
            tooltip.add(Component.m_237113_("§7Не настроен"));
        }
        // The superclass lines are added after this item's own lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
