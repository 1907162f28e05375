/*
 * Registers one creative-mode tab under the "russianmoneymod" namespace through a deferred
 * register. Nothing is created until register attaches that register to the given event bus.
 */
package com.cyravik.russianmoneymod.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "russianmoneymod");

    /**
     * The builder runs inside the registry supplier, and the icon supplier calls
     * ModItems.RUBLE_5000.get() only when an icon stack is built.
     */
    public static final RegistryObject<CreativeModeTab> MONEY_TAB = CREATIVE_MODE_TABS.register("russian_money_tab",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.RUBLE_5000.get())) // Иконка 5000₽
                    .m_257941_(Component.m_237115_("itemGroup.russianmoneymod"))
                    .m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
