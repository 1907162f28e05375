// Stand-in for net.minecraft.world.level.ItemLike (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything an ItemStack can be made from: an Item itself, or a Block through its BlockItem. */
public interface ItemLike {
    Item asItem();
}
