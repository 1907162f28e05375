// Stand-in for net.minecraft.client.gui.screens.MenuScreens (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Holder of the screen factory type that RegisterMenuScreensEvent binds to a MenuType. */
public class MenuScreens {

    /** Builds the screen for a client-side menu, e.g. {@code ATMScreen::new}. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory playerInventory, Component title);
    }
}
