/*
 * Declares the casino section of a NeoForge mod config (an on/off switch and the allowed bet
 * range), built once in a static block that yields both the live values and the spec to register.
 */
package com.cyravik.russianmoneymod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class CasinoConfig {
    public static final CasinoConfig CONFIG;
    public static final ModConfigSpec SPEC;

    public final ModConfigSpec.BooleanValue ENABLED;
    public final ModConfigSpec.IntValue MIN_BET;
    public final ModConfigSpec.IntValue MAX_BET;

    static {
        // configure runs the constructor with a fresh builder and returns that instance paired
        // with the finished spec.
        Pair<CasinoConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(CasinoConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    public CasinoConfig(ModConfigSpec.Builder builder) {
        // Every key defined before pop sits under the "casino" section.
        builder.push("casino");

        ENABLED = builder.comment("Включить казино на сервере")
                .define("enabled", true);
        MIN_BET = builder.comment("Минимальная ставка (руб.)")
                .defineInRange("min_bet", 50, 1, 10000);
        MAX_BET = builder.comment("Максимальная ставка (руб.)")
                .defineInRange("max_bet", 1000000, 100, 10000000);

        builder.pop();
    }
}
