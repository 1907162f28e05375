/*
 * Mod entry point: on construction it takes the mod event bus from the loading context and passes
 * it to ModItems, attaching the item registry before registration runs.
 */
package com.cyravik.russianmoneymod;

import com.cyravik.russianmoneymod.item.ModItems;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(RussianMoneyMod.MODID)
public class RussianMoneyMod {
    public static final String MODID = "russianmoneymod";

    public RussianMoneyMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modEventBus);
    }
}
