// Stand-in for net.minecraft.util.RandomSource (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.util;

import java.util.Random;

/** Random numbers for a level; backed by java.util.Random. */
public interface RandomSource {
    /** Uniform in [0, 1). */
    double nextDouble();

    /** Uniform in [0, bound); bound must be positive. */
    int nextInt(int bound);

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }
}
