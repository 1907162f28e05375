// Stand-in for net.minecraft.world.level.block.entity.BlockEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
