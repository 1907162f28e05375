// Stand-in for net.minecraft.core.Direction (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

/** The six faces of a block (a BlockHitResult records which one was clicked). */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
