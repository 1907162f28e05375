/*
 * Declares the police settings as a NeoForge ModConfigSpec and keeps one shared instance. The
 * static block runs the constructor once through the builder, storing the filled-in values in
 * CONFIG and the finished spec in SPEC. Every key sits under a "police" section split into npc,
 * job, jail_times and equipment subsections, so the push and pop calls must stay balanced and in
 * this order for keys to land at paths such as police.job.base_salary.
 */
package com.cyravik.russianmoneymod.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class PoliceConfig {
    /**
     * CONFIG and SPEC come from the same configure call, so the ConfigValue fields of CONFIG are
     * the entries of SPEC; a PoliceConfig built with another builder would belong to a different
     * spec.
     */
    public static final PoliceConfig CONFIG;
    public static final ModConfigSpec SPEC;

    public final ModConfigSpec.ConfigValue<String> NPC_NAME;
    public final ModConfigSpec.BooleanValue NPC_INVULNERABLE;
    public final ModConfigSpec.IntValue MIN_RANK_FOR_ARREST;
    public final ModConfigSpec.IntValue ARREST_COOLDOWN_SECONDS;
    public final ModConfigSpec.IntValue BASE_SALARY;
    public final ModConfigSpec.IntValue BONUS_PER_ARREST;

    // Время отсидки по уровням розыска
    public final ModConfigSpec.IntValue JAIL_TIME_1_STAR;
    public final ModConfigSpec.IntValue JAIL_TIME_2_STAR;
    public final ModConfigSpec.IntValue JAIL_TIME_3_STAR;
    public final ModConfigSpec.IntValue JAIL_TIME_4_STAR;
    public final ModConfigSpec.IntValue JAIL_TIME_5_STAR;
    /**
     * Six levels are defined, one more than the 1-5 range of min_rank_for_arrest; defaults rise
     * 20, 40, 60, 90, 120, 150 within 1-1000, but nothing here makes a higher level longer than a
     * lower one.
     */
    public final ModConfigSpec.IntValue JAIL_TIME_6_STAR;
    // Экипировка
    public final ModConfigSpec.ConfigValue<String> HELMET_ITEM;
    public final ModConfigSpec.ConfigValue<String> CHESTPLATE_ITEM;
    public final ModConfigSpec.ConfigValue<String> LEGGINGS_ITEM;
    public final ModConfigSpec.ConfigValue<String> BOOTS_ITEM;

    public final ModConfigSpec.ConfigValue<List<? extends String>> HOTBAR_ITEMS;

    static {
        // configure hands the builder to PoliceConfig::new, then builds the spec and returns both
        // as a Pair; this runs once, when the class is first initialised.
        Pair<PoliceConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(PoliceConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    public PoliceConfig(ModConfigSpec.Builder builder) {
        builder.push("police");
        builder.push("npc");
        NPC_NAME = builder
                .comment("Имя NPC начальника полиции")
                .define("npc_name", "§9§lНачальник полиции");
        NPC_INVULNERABLE = builder
                .comment("Сделать NPC неуязвимым")
                .define("npc_invulnerable", true);
        builder.pop();

        builder.push("job");
        MIN_RANK_FOR_ARREST = builder
                .comment("Минимальный ранг для ареста (1-5)")
                .defineInRange("min_rank_for_arrest", 1, 1, 5);
        ARREST_COOLDOWN_SECONDS = builder
                .comment("Кулдаун между арестами (в секундах)")
                .defineInRange("arrest_cooldown", 30, 1, 300);
        BASE_SALARY = builder
                .comment("Базовая зарплата полицейского в час")
                .defineInRange("base_salary", 1000, 0, 100000);
        BONUS_PER_ARREST = builder
                .comment("Премия за каждый арест")
                .defineInRange("bonus_per_arrest", 500, 0, 10000);
        builder.pop();

        builder.push("jail_times");
        JAIL_TIME_1_STAR = builder
                .comment("Срок за 1 звезду")
                .defineInRange("jail_time_1", 20, 1, 1000);
        JAIL_TIME_2_STAR = builder
                .comment("Срок за 2 звезды")
                .defineInRange("jail_time_2", 40, 1, 1000);
        JAIL_TIME_3_STAR = builder
                .comment("Срок за 3 звезды")
                .defineInRange("jail_time_3", 60, 1, 1000);
        JAIL_TIME_4_STAR = builder
                .comment("Срок за 4 звезды")
                .defineInRange("jail_time_4", 90, 1, 1000);
        JAIL_TIME_5_STAR = builder
                .comment("Срок за 5 звезд")
                .defineInRange("jail_time_5", 120, 1, 1000);
        JAIL_TIME_6_STAR = builder
                .comment("Срок за 6 звезд")
                .defineInRange("jail_time_6", 150, 1, 1000);
        builder.pop();

        builder.push("equipment");
        // Equipment entries are plain registry-name strings; this class does not check that the
        // named item exists.
        HELMET_ITEM = builder
                .comment("Предмет для шлема (registry name)")
                .define("helmet", "minecraft:iron_helmet");
        CHESTPLATE_ITEM = builder
                .comment("Предмет для нагрудника")
                .define("chestplate", "minecraft:iron_chestplate");
        LEGGINGS_ITEM = builder
                .comment("Предмет для понож")
                .define("leggings", "minecraft:iron_leggings");
        BOOTS_ITEM = builder
                .comment("Предмет для ботинок")
                .define("boots", "minecraft:iron_boots");

        // Each default entry has three colon-separated parts, namespace, path and count, so
        // "russianmoneymod:handcuffs:1" means one handcuffs item; the validator below only checks
        // that an element is a String, so the registry_name:count format is not enforced here.
        HOTBAR_ITEMS = builder
                .comment("Список предметов для хотбара (registry_name:count)")
                .defineList(
                        "hotbar_items",
                        Arrays.asList(
                                "minecraft:wooden_sword:1",
                                "russianmoneymod:handcuffs:1",
                                "russianmoneymod:handcuff_key:1"
                        ),
                        obj -> obj instanceof String // валидация: каждый элемент — строка
                );
        builder.pop();

        builder.pop();
    }


}
