// Stand-in for net.minecraft.core.component.DataComponents (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

/** The component kinds the mod reads or writes on stacks. */
public final class DataComponents {
    /** Free-form tag data of a stack. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    /** Name shown instead of the item's own name. */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");

    private DataComponents() {
    }
}
