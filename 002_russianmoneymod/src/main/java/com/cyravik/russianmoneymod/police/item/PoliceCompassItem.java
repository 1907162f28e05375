/*
 * Police compass item whose stack carries a target player's UUID and name in its custom NBT tag.
 * createForTarget builds a fresh stack holding both values. The two getters read them back and
 * return null when absent. The tooltip shows the stored name, or a not-configured line when it is
 * missing.
 */
package com.cyravik.russianmoneymod.police.item;

import com.cyravik.russianmoneymod.core.util.ItemNbtHelper;
import com.cyravik.russianmoneymod.items.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Полицейский компас, привязанный к преступнику.
 * Хранит UUID и имя цели в NBT.
 */
public class PoliceCompassItem extends Item {

    private static final String TARGET_UUID_TAG = "TargetUUID";
    private static final String TARGET_NAME_TAG = "TargetName";

    public PoliceCompassItem(Properties properties) {
        super(properties);
    }

    /**
     * Создаёт компас привязанный к цели
     */
    public static ItemStack createForTarget(UUID targetId, String targetName) {
        ItemStack stack = new ItemStack(ModItems.POLICE_COMPASS.get());
        // A new empty tag is built instead of reading the stack's existing one, so only these two
        // keys are saved.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(TARGET_UUID_TAG, targetId);
        tag.putString(TARGET_NAME_TAG, targetName);
        ItemNbtHelper.saveTag(stack, tag);
        return stack;
    }

    /**
     * Получает UUID цели из компаса
     */
    public static UUID getTargetUUID(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // hasUUID, unlike the plain contains used for the name, checks that the key holds a UUID
        // value; otherwise the result is null.
        return tag.hasUUID(TARGET_UUID_TAG) ? tag.getUUID(TARGET_UUID_TAG) : null;
    }

    /**
     * Получает имя цели из компаса
     */
    public static String getTargetName(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        return tag.contains(TARGET_NAME_TAG) ? tag.getString(TARGET_NAME_TAG) : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                               List<Component> tooltip, TooltipFlag flag) {
        String name = getTargetName(stack);
        // The tooltip depends only on the name key, so a stack with a UUID but no name shows as
        // not configured.
        if (name != null) {
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§7Отслеживает: §e" + name));
        } else {
            tooltip.add(Component.literal("§7Не настроен"));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
