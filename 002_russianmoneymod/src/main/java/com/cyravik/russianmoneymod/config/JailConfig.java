package com.cyravik.russianmoneymod.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * configure() runs the constructor with a builder and returns the instance with its built spec, so
 * CONFIG and SPEC always come from the same pair.
 */
public class JailConfig {
    public static final JailConfig CONFIG;
    public static final ForgeConfigSpec SPEC;

    static {
        final Pair<JailConfig, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(JailConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    public final ForgeConfigSpec.IntValue MAX_CELLS;
    public final ForgeConfigSpec.BooleanValue NOTIFY_ON_JAIL;
    public final ForgeConfigSpec.BooleanValue NOTIFY_ON_RELEASE;
    public final ForgeConfigSpec.IntValue DEFAULT_JAIL_TIME;

    public JailConfig(ForgeConfigSpec.Builder builder) {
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

        // 43200 = 30 × 24 × 60 minutes, which is 30 days.
        DEFAULT_JAIL_TIME = builder
                .comment("Время тюрьмы по умолчанию (в минутах)")
                .defineInRange("default_jail_time", 10, 1, 43200); // 1 мин - 30 дней

        // Closes "jail" before configure builds the spec.
        builder.pop();
    }
}
