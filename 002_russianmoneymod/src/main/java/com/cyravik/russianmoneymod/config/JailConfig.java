/*
 * Holds jail settings as instance fields built through ModConfigSpec.Builder.configure. That call
 * passes a builder to the constructor and returns the new JailConfig paired with the finished
 * spec. The one instance and the spec are stored in CONFIG and SPEC during class initialisation,
 * so both exist together.
 */
package com.cyravik.russianmoneymod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class JailConfig {
    public static final JailConfig CONFIG;
    public static final ModConfigSpec SPEC;

    static {
        final Pair<JailConfig, ModConfigSpec> pair =
                new ModConfigSpec.Builder().configure(JailConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    public final ModConfigSpec.IntValue MAX_CELLS;
    public final ModConfigSpec.BooleanValue NOTIFY_ON_JAIL;
    public final ModConfigSpec.BooleanValue NOTIFY_ON_RELEASE;
    public final ModConfigSpec.IntValue DEFAULT_JAIL_TIME;

    /**
     * All four entries go into the "jail" section, and push and pop must stay paired around them.
     */
    public JailConfig(ModConfigSpec.Builder builder) {
        builder.push("jail");

        MAX_CELLS = builder
                .comment("Максимальное количество тюремных камер")
                .defineInRange("max_cells", 50, 1, 1000);

        NOTIFY_ON_JAIL = builder
                .comment("Оповещать всех при посадке в тюрьму")
                .define("notify_on_jail", true);

        NOTIFY_ON_RELEASE = builder
                .comment("Оповещать всех при освобождении")
                .define("notify_on_release", true);

        // The value is in minutes, so the upper bound 43200 is 30 × 24 × 60.
        DEFAULT_JAIL_TIME = builder
                .comment("Время тюрьмы по умолчанию (в минутах)")
                .defineInRange("default_jail_time", 10, 1, 43200); // 1 мин - 30 дней

        builder.pop();
    }
}
