/*
 * Builds the NeoForge config spec for an advent calendar: an on/off flag, the online hours needed
 * per ticket (1 to 24, default 4) and a list of reward strings, all in one "advent_calendar"
 * section. The static block hands one builder to the Common constructor, so COMMON's value handles
 * read from SPEC. A separate loaded flag is kept beside the spec and only changes through
 * markLoaded.
 */
package com.cyravik.russianmoneymod.core.config;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class AdventCalendarConfig {
    public static final Common COMMON;
    public static final ModConfigSpec SPEC;

    static {
        // configure runs the Common constructor on the builder and returns both the filled Common
        // and the finished spec.
        final Pair<Common, ModConfigSpec> specPair =
                new ModConfigSpec.Builder().configure(Common::new);
        COMMON = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    /**
     * Nothing in this class sets this except markLoaded, and nothing clears it.
     */
    private static boolean loaded = false;

    public static class Common {
        public final ModConfigSpec.BooleanValue enabled;
        public final ModConfigSpec.IntValue requiredOnlineHours;
        public final ModConfigSpec.ConfigValue<List<? extends String>> rewards;

        public Common(ModConfigSpec.Builder builder) {
            builder.push("advent_calendar");

            enabled = builder
                    .comment("Включить адвент-календарь")
                    .define("enabled", true);

            requiredOnlineHours = builder
                    .comment("Сколько часов нужно отыграть для открытия одного билета")
                    .defineInRange("required_online_hours", 4, 1, 24);

            // Дефолтные награды (minecraft:stick)
            List<String> defaultRewards = new ArrayList<>();
            // Builds 30 defaults where day i gets count i, e.g. i = 3 gives
            // "minecraft:stick:3:День 3".
            for (int i = 1; i <= 30; i++) {
                defaultRewards.add("minecraft:stick:" + i + ":День " + i);
            }

            // The validator only checks that each element is a String; the colon and pipe format
            // is not checked here.
            rewards = builder
                    .comment("Список наград для 30 дней. Формат: \"item_id:count:custom_name:lore1|lore2\"")
                    .defineList("rewards", defaultRewards, o -> o instanceof String);

            // Closes the section opened by push, so later definitions on this builder fall outside
            // "advent_calendar".
            builder.pop();
        }
    }

    public static void markLoaded() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
