// Stand-in for net.minecraft.nbt.Tag (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.nbt;

/** One value in a tag tree. The type ids are the numbers passed to CompoundTag.getList. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    byte getId();

    Tag copy();

    String getAsString();
}
