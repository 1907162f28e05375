// Stand-in for net.minecraft.world.level.chunk.ChunkAccess (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** Only the position is kept: the host's Level holds blocks and entities itself, not per chunk. */
public class ChunkAccess {
    private final ChunkPos pos;

    public ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
