// Stand-in for net.minecraft.world.entity.MobCategory (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
