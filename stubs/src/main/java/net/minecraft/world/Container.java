// Stand-in for net.minecraft.world.Container (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots, addressed by index. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    /** Takes up to count items out of a slot; EMPTY if there was nothing. */
    ItemStack removeItem(int slot, int count);

    /** Empties a slot and returns what it held, without change callbacks. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    void clearContent();

    /** The most items one slot takes (a stack's own limit still applies). */
    default int getMaxStackSize() {
        return 99;
    }
}
