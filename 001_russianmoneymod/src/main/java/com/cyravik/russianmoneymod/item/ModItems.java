/*
 * Declares six items in a deferred registry under the mod's id, each a plain Item that joins the
 * shared creative tab through its properties. The register method attaches the registry to the mod
 * event bus and is called from the mod constructor, before the registry events fire; until those
 * events, each RegistryObject holds no item.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = RussianMoneyMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModItems {
    /**
     * Keyed by MODID, so each name passed to register below becomes an id in this mod's namespace
     * and must be unique and lowercase.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, RussianMoneyMod.MODID);

    public static final RegistryObject<Item> RUBLE_50 = ITEMS.register("50_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static final RegistryObject<Item> RUBLE_100 = ITEMS.register("100_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static final RegistryObject<Item> RUBLE_200 = ITEMS.register("200_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static final RegistryObject<Item> RUBLE_500 = ITEMS.register("500_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static final RegistryObject<Item> RUBLE_1000 = ITEMS.register("1000_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static final RegistryObject<Item> RUBLE_5000 = ITEMS.register("5000_rubliei",
            () -> new Item(new Item.Properties().m_41491_(ModCreativeModeTab.RUSSIAN_MONEY_TAB)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
