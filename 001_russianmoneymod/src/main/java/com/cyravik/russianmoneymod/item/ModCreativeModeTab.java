/*
 * Declares one shared creative tab that the items in ModItems join.
 */
package com.cyravik.russianmoneymod.item;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class ModCreativeModeTab {
    public static final CreativeModeTab RUSSIAN_MONEY_TAB = new CreativeModeTab("russianmoneytab") {
        @Override
        public ItemStack m_6976_() {
            // get() succeeds only after ModItems' entries are registered.
            return new ItemStack(ModItems.RUBLE_100.get());
        }
    };
}
