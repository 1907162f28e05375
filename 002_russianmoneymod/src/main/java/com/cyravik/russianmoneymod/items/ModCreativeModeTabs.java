/*
 * Declares the mod's single creative inventory tab through a deferred register, giving it only an
 * icon and a translated title. Its contents are filled in by the tab-contents handler in ModItems,
 * which matches this tab's id.
 */
package com.cyravik.russianmoneymod.items;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "russianmoneymod");

    /**
     * The icon is a lazy supplier, so the banknote item is resolved only once the tab is
     * displayed, after items are registered.
     */
    public static final Supplier<CreativeModeTab> MONEY_TAB = CREATIVE_MODE_TABS.register("russian_money_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.RUBLE_5000.get()))
                    .title(net.minecraft.network.chat.Component.translatable("itemGroup.russianmoneymod"))
                    .build());

    /**
     * Must be called with the mod event bus during mod construction, before the registries are
     * built.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
