// Stand-in for net.minecraft.world.inventory.ContainerData (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.inventory;

/** A few ints a menu keeps in step between server and screen. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
