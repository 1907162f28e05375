// Stand-in for net.minecraft.world.item.component.CustomData (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable wrapper of a stack's custom tag: of() stores a copy and copyTag() hands out a copy, so
 * changing a tag never changes a stack until it is set again.
 */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData c && c.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
