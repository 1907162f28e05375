// Stand-in for net.minecraft.nbt's number and array tags (ByteTag, IntTag, LongTag, FloatTag, DoubleTag, IntArrayTag) of the Minecraft 1.21.1 host, not available here: see README.md.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Package-private holder for the plain values CompoundTag's typed put methods store: a Number
 * (byte, int, long, float, double) or an int[] (UUIDs). The project never names these classes.
 */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    boolean isNumber() {
        return value instanceof Number;
    }

    Number number() {
        return (Number) value;
    }

    int[] ints() {
        return (int[]) value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public String getAsString() {
        return value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueTag v) || v.id != id) return false;
        if (value instanceof int[] a) return Arrays.equals(a, (int[]) v.value);
        return value.equals(v.value);
    }

    @Override
    public int hashCode() {
        return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            case TAG_INT_ARRAY -> "[I;" + Arrays.toString(ints()).replaceAll("[\\[\\] ]", "") + "]";
            default -> String.valueOf(value);
        };
    }
}
