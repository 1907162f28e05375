// Stand-in for net.minecraft.core.Holder (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

/** Something that hands out one registered value. */
public interface Holder<T> {
    T value();

    /** A holder around a plain value. */
    static <T> Holder<T> direct(T value) {
        if (value == null) throw new NullPointerException("Holder.direct(null)");
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public String toString() {
                return "Direct{" + value + "}";
            }
        };
    }
}
