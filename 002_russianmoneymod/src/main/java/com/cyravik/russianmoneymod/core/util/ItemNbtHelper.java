package com.cyravik.russianmoneymod.core.util;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Since 1.20.5 an item has no NBT of its own; the mod keeps its item data in the CUSTOM_DATA
 * component instead. Callers read a copy with getTag, change it, and write it back with saveTag.
 */
public class ItemNbtHelper {

    /**
     * Always a fresh copy: changing it does nothing to the stack until saveTag is called. An empty
     * stack or a stack without custom data gives an empty tag, never null.
     */
    public static CompoundTag getTag(ItemStack stack) {
        if (stack.isEmpty()) return new CompoundTag();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /**
     * Replaces the stack's whole custom data with the tag. Empty stacks are shared (ItemStack.EMPTY),
     * so nothing is written to them.
     */
    public static void saveTag(ItemStack stack, CompoundTag tag) {
        if (stack.isEmpty()) return;
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
