// Stand-in for net.minecraft.world.MenuProvider (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What ServerPlayer.openMenu opens: a menu factory plus the window title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
