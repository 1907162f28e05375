/*
 * Builds one spec with three sections, general, courier and loader, and fills the static fields of
 * the matching nested classes in a static block. Courier and loader each define a key named
 * "enabled", and the sections keep those keys apart. SPEC is built only after every section is
 * popped.
 */
package com.cyravik.russianmoneymod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class JobsConfig {

    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("general");
        General.MAX_LEVEL = builder
                .comment("Максимальный уровень работ")
                .defineInRange("max_level", 10, 1, 100);
        builder.pop();

        builder.push("courier");
        Courier.ENABLED = builder
                .comment("Включить работу курьера")
                .define("enabled", true);
        Courier.BASE_REWARD = builder
                .comment("Базовая награда за доставку (руб.)")
                .defineInRange("base_reward", 200, 0, 10000);
        builder.pop();

        builder.push("loader");
        Loader.ENABLED = builder
                .comment("Включить работу грузчика")
                .define("enabled", true);
        // The minimum is 10, unlike base_reward which allows 0, so each box pays at least 10.
        Loader.REWARD_PER_BOX = builder
                .comment("Награда за один ящик (руб.)")
                .defineInRange("reward_per_box", 250, 10, 10000);
        Loader.SLOWNESS_LEVEL = builder
                .comment("Уровень замедления при переноске (1-4)")
                .defineInRange("slowness_level", 3, 1, 4);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * As in the other nested holders, reading these before JobsConfig is initialised gives null,
     * because touching a nested class does not run the outer static block.
     */
    public static class General {
        public static ModConfigSpec.IntValue MAX_LEVEL;
    }

    public static class Courier {
        public static ModConfigSpec.BooleanValue ENABLED;
        public static ModConfigSpec.IntValue BASE_REWARD;
    }

    public static class Loader {
        public static ModConfigSpec.BooleanValue ENABLED;
        public static ModConfigSpec.IntValue REWARD_PER_BOX;
        public static ModConfigSpec.IntValue SLOWNESS_LEVEL;
    }
}
