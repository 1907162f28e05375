/*
 * Registers the wallet and ATM menu types in a deferred menu registry under the mod id; each type
 * is built from its menu's constructor with the default feature flags.
 */
package com.cyravik.russianmoneymod.core.util;

import com.cyravik.russianmoneymod.bank.gui.ATMMenu;
import com.cyravik.russianmoneymod.wallet.gui.WalletMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    /**
     * The suppliers below resolve only after MENUS is registered on the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "russianmoneymod");

    public static final Supplier<MenuType<WalletMenu>> WALLET_MENU =
            MENUS.register("wallet_menu",
                    () -> new MenuType<>(WalletMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<ATMMenu>> ATM_MENU =
            MENUS.register("atm_menu",
                    () -> new MenuType<>(ATMMenu::new, FeatureFlags.DEFAULT_FLAGS));
}
