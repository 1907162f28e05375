// Stand-in for net.minecraft.core.component.DataComponentType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.component;

/** Key of one kind of data on an ItemStack; the value type is T. Compared by identity. */
public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
