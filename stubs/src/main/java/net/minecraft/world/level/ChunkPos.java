// Stand-in for net.minecraft.world.level.ChunkPos (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column: block x/z shifted right by 4. */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk's lowest corner block at y = 0. */
    public BlockPos getWorldPosition() {
        return new BlockPos(x << 4, 0, z << 4);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}
