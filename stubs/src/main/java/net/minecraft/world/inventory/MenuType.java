// Stand-in for net.minecraft.world.inventory.MenuType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

/** A kind of menu (registered in BuiltInRegistries.MENU); makes its menus on both sides. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
