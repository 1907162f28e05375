// Stand-in for net.neoforged.neoforge.client.event.RegisterMenuScreensEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted once on the mod bus at client start so mods can bind a screen to each of their menu
 * types. The bindings are shared by the whole process; constructing the event starts afresh.
 * Host: {@link #host_screenFor(MenuType)}, used by Minecraft.openScreenFor.
 */
public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public RegisterMenuScreensEvent() {
        SCREENS.clear();
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        if (SCREENS.containsKey(menuType)) {
            throw new IllegalStateException("A screen is already bound to menu type " + menuType);
        }
        SCREENS.put(menuType, screenConstructor);
    }

    /** Host: the screen factory bound to the menu type, or null when none is. */
    public static MenuScreens.ScreenConstructor<?, ?> host_screenFor(MenuType<?> menuType) {
        return SCREENS.get(menuType);
    }
}
