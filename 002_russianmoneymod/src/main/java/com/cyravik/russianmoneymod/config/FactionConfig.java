/*
 * Builds a NeoForge config spec for faction rules in a static block and stores each defined value
 * in the static fields of General. All entries sit in the "General" section between push and pop.
 * SPEC is built last, after every field is assigned, so the fields are set by the time SPEC can be
 * read.
 */
package com.cyravik.russianmoneymod.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class FactionConfig {
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("General");

        // Ограничения названий
        General.MAX_FACTION_NAME_LENGTH = builder
                .comment("Максимальная длина названия фракции")
                .defineInRange("max_faction_name_length", 20, 3, 50);

        General.MIN_FACTION_NAME_LENGTH = builder
                .comment("Минимальная длина названия фракции")
                .defineInRange("min_faction_name_length", 3, 2, 10);

        // Ограничения зарплат
        General.MAX_SALARY = builder
                .comment("Максимальная зарплата фракции")
                .defineInRange("max_salary", 100000, 1000, 1000000);

        General.MIN_SALARY = builder
                .comment("Минимальная зарплата фракции")
                .defineInRange("min_salary", 1000, 100, 10000);

        // Интервал выплат
        General.SALARY_INTERVAL_MINUTES = builder
                .comment("Интервал выплаты зарплат в минутах")
                .defineInRange("salary_interval_minutes", 1, 1, 10080); // 1 минута - неделя

        // Запрещенные названия
        General.BLACKLISTED_NAMES = builder
                .comment("Запрещенные названия фракций")
                .defineList("blacklisted_names", Arrays.asList(
                        "admin", "moder", "op", "server", "owner", "fuck", "shit"
                ), obj -> obj instanceof String);

        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Filled by the outer static block. Reading these before FactionConfig is initialised gives
     * null, because touching the nested class does not run the outer class's initialiser.
     */
    public static class General {
        public static ModConfigSpec.IntValue MAX_FACTION_NAME_LENGTH;
        public static ModConfigSpec.IntValue MIN_FACTION_NAME_LENGTH;
        public static ModConfigSpec.IntValue MAX_SALARY;
        public static ModConfigSpec.IntValue MIN_SALARY;
        public static ModConfigSpec.IntValue SALARY_INTERVAL_MINUTES;
        public static ModConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_NAMES;
    }
}
