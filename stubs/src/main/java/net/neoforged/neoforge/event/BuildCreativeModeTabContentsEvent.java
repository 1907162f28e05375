// Stand-in for net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per creative tab; listeners add the tab's entries in order. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds one entry; an entry is a single item, and each item may appear once per tab. */
    public void accept(ItemStack stack) {
        if (stack.isEmpty() || stack.getCount() != 1) {
            throw new IllegalArgumentException("A creative tab entry must be exactly one item");
        }
        for (ItemStack entry : entries) {
            if (entry.getItem() == stack.getItem()) {
                throw new IllegalStateException("Item added twice to creative tab " + tabKey.location());
            }
        }
        entries.add(stack);
    }

    /** Host: the entries added so far. */
    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
