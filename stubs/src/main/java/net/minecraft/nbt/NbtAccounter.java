// Stand-in for net.minecraft.nbt.NbtAccounter (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.nbt;

/** Byte budget for reading a tag file; NbtIo charges every value it reads. */
public class NbtAccounter {
    private final long maxBytes;
    private long usedBytes;

    private NbtAccounter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    /** Adds n bytes to the count; fails once the budget is passed. */
    void accountBytes(long n) {
        usedBytes += n;
        if (usedBytes > maxBytes) {
            throw new IllegalStateException("Tag is too big: " + usedBytes + " bytes, limit " + maxBytes);
        }
    }
}
