// Stand-in for net.minecraft.core.BlockPos (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

/** Immutable integer block position. */
public class BlockPos {
    // asLong packing: x in the top 26 bits, then y in 12 bits, then z in the low 26 bits (two's
    // complement in each field), so x and z span +-33554431 and y -2048..2047.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /** The block containing the point (coordinates rounded down). */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public long asLong() {
        return ((x & XZ_MASK) << (Y_BITS + XZ_BITS)) | ((y & Y_MASK) << XZ_BITS) | (z & XZ_MASK);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> (Y_BITS + XZ_BITS));
        int y = (int) ((packed << XZ_BITS) >> (64 - Y_BITS));
        int z = (int) ((packed << (64 - XZ_BITS)) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** Squared distance between the two block corners. */
    private double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** True when strictly nearer than distance to the other position. */
    public boolean closerThan(BlockPos other, double distance) {
        return distSqr(other) < distance * distance;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
