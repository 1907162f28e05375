/*
 * Defines the mod's server-side settings tree for its police, jail, salary, casino, lottery,
 * faction and job features, built on NeoForge's ModConfigSpec. A static initializer hands the
 * Common constructor to a builder, which calls each section constructor in turn. Each section
 * pushes its own key, defines typed values with defaults and allowed ranges, and pops back, so
 * every value sits under a dotted path such as police.jail_time_3_star or
 * lottery.epic_ticket.win5_chance. SPEC describes the file's schema, while the COMMON tree holds
 * the handles that callers read values from. All sections share one builder, so each push is
 * matched by a pop before the next section begins.
 */
package com.cyravik.russianmoneymod.core.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds the two results of building the spec; both static fields are set once, in the static
 * block, and never reassigned.
 */
public class ServerConfig {
    /**
     * Schema produced after every section has been defined; it knows each key, its default and its
     * range, and is what gets loaded against the config file.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Root of the value-handle tree; when the spec loads the file, it corrects values that fail
     * their range or type check.
     */
    public static final Common COMMON;

    static {
        // configure runs Common's constructor on the builder before building the spec, so every
        // handle in COMMON is already defined by the time SPEC exists; the Pair carries both back
        // out.
        Pair<Common, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    /**
     * Each field is one section object whose constructor registers its own keys under the name
     * passed in here.
     */
    public static class Common {
        public final Police police;
        public final Jail jail;
        public final Salaries salaries;
        public final Casino casino;
        public final Lottery lottery;
        public final Faction faction;
        public final Jobs jobs; // Конфигурация подработок
        // Конфигурация для шахтера
        public final Miner miner;
        public final Loader loader;
        // Конфигурация для водителя
        public final Transport transport;
        public final Farm farm;
        public final Taxi taxi;
        public final Handcuffs handcuffs;
        public final Bandit bandit;

        /**
         * Sections are defined in the order of these calls, not in field order: taxi is registered
         * before farm, although farm is declared first. The top-level loader section and
         * jobs.loader are separate tables, even though both define max_level and slowness_level.
         */
        public Common(ModConfigSpec.Builder builder) {
            police = new Police(builder, "police");
            jail = new Jail(builder, "jail");
            salaries = new Salaries(builder, "salaries");
            casino = new Casino(builder, "casino");
            lottery = new Lottery(builder, "lottery");
            faction = new Faction(builder, "faction");
            jobs = new Jobs(builder, "jobs");
            miner = new Miner(builder, "miner");
            loader = new Loader(builder, "loader");
            transport = new Transport(builder, "transport");
            taxi = new Taxi(builder, "taxi");
            farm = new Farm(builder, "farm");
            handcuffs = new Handcuffs(builder, "handcuffs");
            bandit = new Bandit(builder, "bandit");
        }
    }

    /**
     * Rope settings: a timed untie attempt with a percent chance, plus a separate untie time for
     * scissors.
     */
    public static class Bandit {
        public final ModConfigSpec.IntValue untieTimeSeconds;
        public final ModConfigSpec.IntValue untieChancePercent; // Шанс освобождения от верёвки
        public final ModConfigSpec.IntValue scissorsUntieTimeSeconds; // Время освобождения ножницами

        public Bandit(ModConfigSpec.Builder builder, String name) {
            // push and pop bracket the three keys into bandit.*; each comment() call attaches only
            // to the define that directly follows it.
            builder.push(name);
            untieTimeSeconds = builder.comment("Время освобождения от верёвки (жертва, ПКМ по воздуху, секунды)")
                    .defineInRange("untie_time_seconds", 15, 1, 120);
            // Stored as a whole percent from 1 to 100, not as a 0..1 fraction like the lottery
            // chances; because the range starts at 1, a zero chance cannot be set.
            untieChancePercent = builder.comment("Шанс освобождения от верёвки (в процентах)")
                    .defineInRange("untie_chance_percent", 7, 1, 100);
            // The scissors range of 1..30 seconds is narrower than the rope range of 1..120, with
            // a default of 5 against 15.
            scissorsUntieTimeSeconds = builder.comment("Время освобождения ножницами (секунды)")
                    .defineInRange("scissors_untie_time_seconds", 5, 1, 30);
            builder.pop();
        }
    }

    public static class Handcuffs {
        public final ModConfigSpec.IntValue pickpocketTimeSeconds;
        public final ModConfigSpec.IntValue pickpocketChancePercent;
        public final ModConfigSpec.BooleanValue removeLockpickOnPickpocket;
        public final ModConfigSpec.DoubleValue followTeleportDistance;
        public final ModConfigSpec.DoubleValue followPullDistance;

        public Handcuffs(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // Lockpicking takes 15 seconds by default, allowed 1..120; the success chance is a
            // whole percent from 1 to 100, default 75.
            pickpocketTimeSeconds = builder.comment("Время взлома наручников отмычкой (в секундах)")
                    .defineInRange("pickpocket_time_seconds", 15, 1, 120);
            pickpocketChancePercent = builder.comment("Шанс успешного взлома (в процентах)")
                    .defineInRange("pickpocket_chance_percent", 75, 1, 100);
            // Plain boolean with no range; per its comment, true consumes the lockpick whether the
            // attempt succeeds or fails.
            removeLockpickOnPickpocket = builder.comment("Удалять отмычку после попытки взлома (успешной или нет)")
                    .define("remove_lockpick_on_pickpocket", true);
            // These two distances form a pair. The default pull distance of 2.0 is below the
            // teleport distance of 8.0, but the ranges overlap between 2.0 and 5.0 and the spec
            // never compares the two, so a file with pull above teleport still loads.
            followTeleportDistance = builder.comment("Дистанция, при которой игрока в наручниках телепортирует к офицеру")
                    .defineInRange("follow_teleport_distance", 8.0, 2.0, 20.0);
            followPullDistance = builder.comment("Дистанция, при которой игрока в наручниках подтягивает к офицеру")
                    .defineInRange("follow_pull_distance", 2.0, 0.5, 5.0);
            builder.pop();
        }
    }
    
    // Класс для конфигурации водителя
    public static class Transport {
        public final ModConfigSpec.IntValue loadTimeSeconds;
        public final ModConfigSpec.IntValue unloadTimeSeconds;
        public final ModConfigSpec.IntValue baseReward;
        public final ModConfigSpec.BooleanValue requireVehicle;
        public final ModConfigSpec.IntValue vehicleEscapeTimeSeconds; // Время для возвращения

        public Transport(ModConfigSpec.Builder builder, String name) {
            // Load and unload times share the range 5..600 seconds and both default to 60.
            builder.push(name);
            loadTimeSeconds = builder.comment("Время загрузки в секундах")
                    .defineInRange("load_time_seconds", 60, 5, 600);
            unloadTimeSeconds = builder.comment("Время разгрузки в секундах")
                    .defineInRange("unload_time_seconds", 60, 5, 600);
            // Reward is bounded 100..10000 rubles, default 1000.
            baseReward = builder.comment("Базовая награда за один заказ (в рублях)")
                    .defineInRange("base_reward", 1000, 100, 10000);
            requireVehicle = builder.comment("Требовать ли нахождение на транспортном средстве")
                    .define("require_vehicle", true);
            // The file key is vehicle_escape_time, without the _seconds suffix the field name
            // carries, so anyone editing the file must use the key as written here; range 10..600,
            // default 120.
            vehicleEscapeTimeSeconds = builder.comment("Время в секундах, чтобы вернуться в транспорт, если вылезли")
                    .defineInRange("vehicle_escape_time", 120, 10, 600);
            builder.pop();
        }
    }

    // Класс для конфигурации таксиста
    public static class Taxi {
        public final ModConfigSpec.IntValue rewardPerPoint;

        public Taxi(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // The taxi section holds only this key: default 100, allowed 10..10000.
            rewardPerPoint = builder.comment("Награда за проезд через одну точку")
                    .defineInRange("reward_per_point", 100, 10, 10000);
            builder.pop();
        }
    }

    // Класс для конфигурации фермерства
    public static class Farm {
        public final ModConfigSpec.IntValue rewardPerCrop;
        public final ModConfigSpec.IntValue harvestTime;

        public Farm(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // reward_per_crop is bounded 1..1000 with a default of 10; harvest_time is bounded
            // 5..60 seconds with a default of 15.
            rewardPerCrop = builder.comment("Награда за одну единицу урожая")
                    .defineInRange("reward_per_crop", 10, 1, 1000);
            harvestTime = builder.comment("Время сбора урожая (секунды)")
                    .defineInRange("harvest_time", 15, 5, 60);
            builder.pop();
        }
    }

    /**
     * None of the police keys has a builder comment(), so only their names, defaults and ranges
     * describe them in the file.
     */
    public static class Police {
        public final ModConfigSpec.ConfigValue<String> npcName;
        public final ModConfigSpec.BooleanValue npcInvulnerable;
        public final ModConfigSpec.IntValue minRankForArrest;
        public final ModConfigSpec.IntValue arrestCooldownSeconds;
        public final ModConfigSpec.IntValue baseSalary;
        public final ModConfigSpec.IntValue bonusPerArrest;
        public final ModConfigSpec.IntValue jailTime1Star;
        public final ModConfigSpec.IntValue jailTime2Star;
        public final ModConfigSpec.IntValue jailTime3Star;
        public final ModConfigSpec.IntValue jailTime4Star;
        public final ModConfigSpec.IntValue jailTime5Star;
        public final ModConfigSpec.IntValue jailTime6Star;
        public final ModConfigSpec.ConfigValue<String> helmetItem;
        public final ModConfigSpec.ConfigValue<String> chestplateItem;
        public final ModConfigSpec.ConfigValue<String> leggingsItem;
        public final ModConfigSpec.ConfigValue<String> bootsItem;
        public final ModConfigSpec.ConfigValue<List<? extends String>> hotbarItems;

        public Police(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // The default name embeds Minecraft section-sign formatting codes inside an ordinary
            // String value.
            npcName = builder.define("npc_name", "§9§lНачальник полиции");
            npcInvulnerable = builder.define("npc_invulnerable", true);
            // The rank threshold is bounded 1..5 with a default of 1; the arrest cooldown is
            // bounded 1..300 with a default of 30.
            minRankForArrest = builder.defineInRange("min_rank_for_arrest", 1, 1, 5);
            arrestCooldownSeconds = builder.defineInRange("arrest_cooldown", 30, 1, 300);
            // The base salary may be 0 (range 0..100000); the bonus per arrest is bounded 0..10000
            // with a default of 500.
            baseSalary = builder.defineInRange("base_salary", 1000, 0, 100000);
            bonusPerArrest = builder.defineInRange("bonus_per_arrest", 500, 0, 10000);
            // Each of the six star tiers has its own independent 1..1000 range. The defaults rise
            // 20, 40, 60, 90, 120, 150, but nothing forces a higher tier to be at least as long as
            // a lower one.
            jailTime1Star = builder.defineInRange("jail_time_1_star", 20, 1, 1000);
            jailTime2Star = builder.defineInRange("jail_time_2_star", 40, 1, 1000);
            jailTime3Star = builder.defineInRange("jail_time_3_star", 60, 1, 1000);
            jailTime4Star = builder.defineInRange("jail_time_4_star", 90, 1, 1000);
            jailTime5Star = builder.defineInRange("jail_time_5_star", 120, 1, 1000);
            jailTime6Star = builder.defineInRange("jail_time_6_star", 150, 1, 1000);
            // Armor slots take item IDs as namespace:path strings; define with a String default
            // checks only the value's type, not that the item exists.
            helmetItem = builder.define("helmet", "minecraft:iron_helmet");
            chestplateItem = builder.define("chestplate", "minecraft:iron_chestplate");
            leggingsItem = builder.define("leggings", "minecraft:iron_leggings");
            bootsItem = builder.define("boots", "minecraft:iron_boots");
            // Each default entry has three colon-separated parts: namespace, item path and a
            // trailing count such as 1. The element validator accepts any String, so malformed
            // entries are not rejected here.
            hotbarItems = builder.defineList("hotbar_items",
                    Arrays.asList(
                            "minecraft:wooden_sword:1",
                            "russianmoneymod:handcuffs:1",
                            "russianmoneymod:handcuff_key:1"
                    ),
                    (Object o) -> o instanceof String);
            builder.pop();
        }
    }

    public static class Jail {
        public final ModConfigSpec.IntValue maxCells;
        public final ModConfigSpec.BooleanValue notifyOnJail;
        public final ModConfigSpec.BooleanValue notifyOnRelease;
        public final ModConfigSpec.IntValue defaultJailTime;

        public Jail(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // max_cells is bounded 1..1000 with a default of 50; the two notify flags are plain
            // booleans that default to true.
            maxCells = builder.defineInRange("max_cells", 50, 1, 1000);
            notifyOnJail = builder.define("notify_on_jail", true);
            notifyOnRelease = builder.define("notify_on_release", true);
            // Allowed range is 1..43200, default 10.
            defaultJailTime = builder.defineInRange("default_jail_time", 10, 1, 43200);
            builder.pop();
        }
    }

    public static class Salaries {
        public final ModConfigSpec.IntValue salaryIntervalMinutes;
        public final ModConfigSpec.BooleanValue payDayNormalMode;

        public Salaries(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // The upper bound of 10080 minutes equals 7 × 24 × 60, one week; the default of 60 is
            // one hour.
            salaryIntervalMinutes = builder.defineInRange("salary_interval_minutes", 60, 1, 10080);
            payDayNormalMode = builder.define("payday_normal_mode", true);
            builder.pop();
        }
    }

    public static class Casino {
        public final ModConfigSpec.BooleanValue enabled;
        public final ModConfigSpec.IntValue minBet;
        public final ModConfigSpec.IntValue maxBet;

        public Casino(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            enabled = builder.define("enabled", true);
            // min_bet (1..10000) and max_bet (100..10000000) are checked separately, so a file can
            // set min_bet 5000 with max_bet 100 and both values load.
            minBet = builder.defineInRange("min_bet", 50, 1, 10000);
            maxBet = builder.defineInRange("max_bet", 1000000, 100, 10000000);
            builder.pop();
        }
    }

    public static class Lottery {
        public final CommonTicket common;
        public final RareTicket rare;
        public final EpicTicket epic;
        public final LegendaryTicket legendary;

        /**
         * The four ticket tiers nest one level deeper, so keys read as lottery.common_ticket.price
         * and so on.
         */
        public Lottery(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            common = new CommonTicket(builder, "common_ticket");
            rare = new RareTicket(builder, "rare_ticket");
            epic = new EpicTicket(builder, "epic_ticket");
            legendary = new LegendaryTicket(builder, "legendary_ticket");
            builder.pop();
        }

        /**
         * Three prize slots plus a lose chance. The default chances sum to exactly one: 0.7 + 0.15
         * + 0.1 + 0.05 = 1.0. Each chance is range-checked on its own within 0.0..1.0, so edited
         * values are not held to that sum.
         */
        public static class CommonTicket {
            public final ModConfigSpec.IntValue price;
            public final ModConfigSpec.DoubleValue loseChance;
            public final ModConfigSpec.IntValue win1Amount;
            public final ModConfigSpec.DoubleValue win1Chance;
            public final ModConfigSpec.IntValue win2Amount;
            public final ModConfigSpec.DoubleValue win2Chance;
            public final ModConfigSpec.IntValue win3Amount;
            public final ModConfigSpec.DoubleValue win3Chance;

            public CommonTicket(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                price = builder.defineInRange("price", 50, 1, 10000);
                // The double literals select defineInRange's double overload, which returns a
                // DoubleValue; int literals would select the IntValue overload instead.
                loseChance = builder.defineInRange("lose_chance", 0.7, 0.0, 1.0);
                win1Amount = builder.defineInRange("win1_amount", 25, 0, 100000);
                win1Chance = builder.defineInRange("win1_chance", 0.15, 0.0, 1.0);
                win2Amount = builder.defineInRange("win2_amount", 50, 0, 100000);
                win2Chance = builder.defineInRange("win2_chance", 0.1, 0.0, 1.0);
                win3Amount = builder.defineInRange("win3_amount", 100, 0, 100000);
                win3Chance = builder.defineInRange("win3_chance", 0.05, 0.0, 1.0);
                builder.pop();
            }
        }

        /**
         * Four prize slots, with default chances 0.65 + 0.15 + 0.1 + 0.07 + 0.03 = 1.0. Price
         * defaults to 200 within 1..10000, and the amounts range 0..100000.
         */
        public static class RareTicket {
            public final ModConfigSpec.IntValue price;
            public final ModConfigSpec.DoubleValue loseChance;
            public final ModConfigSpec.IntValue win1Amount;
            public final ModConfigSpec.DoubleValue win1Chance;
            public final ModConfigSpec.IntValue win2Amount;
            public final ModConfigSpec.DoubleValue win2Chance;
            public final ModConfigSpec.IntValue win3Amount;
            public final ModConfigSpec.DoubleValue win3Chance;
            public final ModConfigSpec.IntValue win4Amount;
            public final ModConfigSpec.DoubleValue win4Chance;

            public RareTicket(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                price = builder.defineInRange("price", 200, 1, 10000);
                loseChance = builder.defineInRange("lose_chance", 0.65, 0.0, 1.0);
                win1Amount = builder.defineInRange("win1_amount", 100, 0, 100000);
                win1Chance = builder.defineInRange("win1_chance", 0.15, 0.0, 1.0);
                win2Amount = builder.defineInRange("win2_amount", 200, 0, 100000);
                win2Chance = builder.defineInRange("win2_chance", 0.1, 0.0, 1.0);
                win3Amount = builder.defineInRange("win3_amount", 500, 0, 100000);
                win3Chance = builder.defineInRange("win3_chance", 0.07, 0.0, 1.0);
                win4Amount = builder.defineInRange("win4_amount", 1000, 0, 100000);
                win4Chance = builder.defineInRange("win4_chance", 0.03, 0.0, 1.0);
                builder.pop();
            }
        }

        /**
         * Five prize slots, with default chances 0.6 + 0.15 + 0.1 + 0.08 + 0.05 + 0.02 = 1.0. The
         * top default prize of 10000 is ten times the default price of 1000.
         */
        public static class EpicTicket {
            public final ModConfigSpec.IntValue price;
            public final ModConfigSpec.DoubleValue loseChance;
            public final ModConfigSpec.IntValue win1Amount;
            public final ModConfigSpec.DoubleValue win1Chance;
            public final ModConfigSpec.IntValue win2Amount;
            public final ModConfigSpec.DoubleValue win2Chance;
            public final ModConfigSpec.IntValue win3Amount;
            public final ModConfigSpec.DoubleValue win3Chance;
            public final ModConfigSpec.IntValue win4Amount;
            public final ModConfigSpec.DoubleValue win4Chance;
            public final ModConfigSpec.IntValue win5Amount;
            public final ModConfigSpec.DoubleValue win5Chance;

            public EpicTicket(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                price = builder.defineInRange("price", 1000, 1, 10000);
                loseChance = builder.defineInRange("lose_chance", 0.6, 0.0, 1.0);
                win1Amount = builder.defineInRange("win1_amount", 500, 0, 100000);
                win1Chance = builder.defineInRange("win1_chance", 0.15, 0.0, 1.0);
                win2Amount = builder.defineInRange("win2_amount", 1000, 0, 100000);
                win2Chance = builder.defineInRange("win2_chance", 0.1, 0.0, 1.0);
                win3Amount = builder.defineInRange("win3_amount", 2500, 0, 100000);
                win3Chance = builder.defineInRange("win3_chance", 0.08, 0.0, 1.0);
                win4Amount = builder.defineInRange("win4_amount", 5000, 0, 100000);
                win4Chance = builder.defineInRange("win4_chance", 0.05, 0.0, 1.0);
                win5Amount = builder.defineInRange("win5_amount", 10000, 0, 100000);
                win5Chance = builder.defineInRange("win5_chance", 0.02, 0.0, 1.0);
                builder.pop();
            }
        }

        /**
         * Six prize slots, with default chances 0.5 + 0.2 + 0.12 + 0.08 + 0.05 + 0.03 + 0.02 =
         * 1.0. Amount ceilings here are 1000000, ten times those of the other tiers, while price
         * keeps the shared 1..10000 range.
         */
        public static class LegendaryTicket {
            public final ModConfigSpec.IntValue price;
            public final ModConfigSpec.DoubleValue loseChance;
            public final ModConfigSpec.IntValue win1Amount;
            public final ModConfigSpec.DoubleValue win1Chance;
            public final ModConfigSpec.IntValue win2Amount;
            public final ModConfigSpec.DoubleValue win2Chance;
            public final ModConfigSpec.IntValue win3Amount;
            public final ModConfigSpec.DoubleValue win3Chance;
            public final ModConfigSpec.IntValue win4Amount;
            public final ModConfigSpec.DoubleValue win4Chance;
            public final ModConfigSpec.IntValue win5Amount;
            public final ModConfigSpec.DoubleValue win5Chance;
            public final ModConfigSpec.IntValue win6Amount;
            public final ModConfigSpec.DoubleValue win6Chance;

            public LegendaryTicket(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                price = builder.defineInRange("price", 5000, 1, 10000);
                loseChance = builder.defineInRange("lose_chance", 0.5, 0.0, 1.0);
                win1Amount = builder.defineInRange("win1_amount", 1000, 0, 1000000);
                win1Chance = builder.defineInRange("win1_chance", 0.2, 0.0, 1.0);
                win2Amount = builder.defineInRange("win2_amount", 5000, 0, 1000000);
                win2Chance = builder.defineInRange("win2_chance", 0.12, 0.0, 1.0);
                win3Amount = builder.defineInRange("win3_amount", 10000, 0, 1000000);
                win3Chance = builder.defineInRange("win3_chance", 0.08, 0.0, 1.0);
                win4Amount = builder.defineInRange("win4_amount", 25000, 0, 1000000);
                win4Chance = builder.defineInRange("win4_chance", 0.05, 0.0, 1.0);
                win5Amount = builder.defineInRange("win5_amount", 50000, 0, 1000000);
                win5Chance = builder.defineInRange("win5_chance", 0.03, 0.0, 1.0);
                win6Amount = builder.defineInRange("win6_amount", 100000, 0, 1000000);
                win6Chance = builder.defineInRange("win6_chance", 0.02, 0.0, 1.0);
                builder.pop();
            }
        }
    }

    public static class Faction {
        public final ModConfigSpec.IntValue maxFactionNameLength;
        public final ModConfigSpec.IntValue minFactionNameLength;
        public final ModConfigSpec.IntValue maxSalary;
        public final ModConfigSpec.IntValue minSalary;
        public final ModConfigSpec.IntValue salaryIntervalMinutes;
        public final ModConfigSpec.ConfigValue<List<? extends String>> blacklistedNames;

        public Faction(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // The two length limits are independent ranges (max 3..50, min 2..10), so a file with
            // min 10 and max 3 is accepted; min_salary (100..10000) and max_salary (1000..1000000)
            // are likewise never compared.
            maxFactionNameLength = builder.defineInRange("max_faction_name_length", 20, 3, 50);
            minFactionNameLength = builder.defineInRange("min_faction_name_length", 3, 2, 10);
            maxSalary = builder.defineInRange("max_salary", 100000, 1000, 1000000);
            minSalary = builder.defineInRange("min_salary", 1000, 100, 10000);
            // This faction.salary_interval_minutes key has its own path and value, separate from
            // salaries.salary_interval_minutes, though both share the same bounds and default.
            salaryIntervalMinutes = builder.defineInRange("salary_interval_minutes", 60, 1, 10080);
            // The default list holds seven lowercase strings; the validator checks only that each
            // entry is a String.
            blacklistedNames = builder.defineList("blacklisted_names",
                    Arrays.asList("admin", "moder", "op", "server", "owner", "fuck", "shit"),
                    (Object o) -> o instanceof String);
            builder.pop();
        }
    }
    
    // Класс для всей конфигурации подработок
    public static class Jobs {
        public final ModConfigSpec.IntValue maxLevel;
        public final Courier courier;
        public final LoaderJob loaderJob;

        /**
         * max_level is defined before either subsection pushes, so it lands at jobs.max_level;
         * Courier and LoaderJob then nest as jobs.courier and jobs.loader.
         */
        public Jobs(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            maxLevel = builder.defineInRange("max_level", 10, 1, 100);
            
            courier = new Courier(builder, "courier");
            loaderJob = new LoaderJob(builder, "loader");
            builder.pop();
        }

        // Класс для конфигурации курьера
        public static class Courier {
            public final ModConfigSpec.BooleanValue enabled;
            public final ModConfigSpec.IntValue baseReward;

            public Courier(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                enabled = builder.define("enabled", true);
                // base_reward may be 0 (range 0..10000); enabled is a plain boolean that defaults
                // to true.
                baseReward = builder.defineInRange("base_reward", 200, 0, 10000);
                builder.pop();
            }
        }
        
        // Класс для конфигурации грузчика
        public static class LoaderJob {
            public final ModConfigSpec.IntValue rewardPerBox;
            public final ModConfigSpec.IntValue slownessLevel;

            public LoaderJob(ModConfigSpec.Builder builder, String name) {
                builder.push(name);
                // reward_per_box is bounded 10..10000 with a default of 250, and slowness_level is
                // bounded 1..4 with a default of 3; these hold values separate from the same-named
                // keys in the top-level loader section.
                rewardPerBox = builder.defineInRange("reward_per_box", 250, 10, 10000);
                slownessLevel = builder.defineInRange("slowness_level", 3, 1, 4);
                builder.pop();
            }
        }
    }

    // Класс для конфигурации шахтера
    public static class Miner {
        public final ModConfigSpec.IntValue ironRespawnSeconds;
        public final ModConfigSpec.IntValue goldRespawnSeconds;
        public final ModConfigSpec.IntValue diamondRespawnSeconds;
        public final ModConfigSpec.IntValue ironPrice;
        public final ModConfigSpec.IntValue goldPrice;
        public final ModConfigSpec.IntValue diamondPrice;

        public Miner(ModConfigSpec.Builder builder, String name) {
            builder.push(name);
            // Respawn defaults double from one ore to the next: 180, 360 and 720 seconds, which is
            // 3, 6 and 12 minutes, all capped at 3600 seconds (one hour).
            ironRespawnSeconds = builder.defineInRange("iron_respawn_seconds", 180, 10, 3600);
            goldRespawnSeconds = builder.defineInRange("gold_respawn_seconds", 360, 10, 3600);
            diamondRespawnSeconds = builder.defineInRange("diamond_respawn_seconds", 720, 10, 3600);

            // Prices default to 50, 150 and 500, each bounded 1..10000.
            ironPrice = builder.defineInRange("iron_price", 50, 1, 10000);
            goldPrice = builder.defineInRange("gold_price", 150, 1, 10000);
            diamondPrice = builder.defineInRange("diamond_price", 500, 1, 10000);
            builder.pop();
        }
    }
    
    // Секция для грузчика
    public static class Loader {
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> levelUpRequirements;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> levelRewards;
        public final ModConfigSpec.IntValue maxLevel;
        public final ModConfigSpec.IntValue slownessLevel;

        public Loader(ModConfigSpec.Builder builder, String name) {
            builder.push(name);

            // The builder comments describe one requirement per level transition and one reward
            // per level. With the default max of 3, that is two thresholds, 150 boxes for 1->2 and
            // 300 for 2->3, and three per-box rewards, 250, 300 and 400. The spec checks only that
            // elements are Integers, not the list lengths or how they relate to max_level.
            levelUpRequirements = builder
                    .comment("Количество коробок для перехода на следующий уровень (для уровней 1->2, 2->3, ...)")
                    .defineList("level_up_requirements", List.of(150, 300), o -> o instanceof Integer);

            levelRewards = builder
                    .comment("Зарплата за одну коробку для каждого уровня (список по порядку)")
                    .defineList("level_rewards", List.of(250, 300, 400), o -> o instanceof Integer);

            // Bounded 1..10 with a default of 3; this value is separate from jobs.max_level, which
            // is bounded 1..100 with a default of 10.
            maxLevel = builder.comment("Максимальный уровень грузчика")
                    .defineInRange("max_level", 3, 1, 10);

            // Same range and default as jobs.loader.slowness_level, but stored and read as its own
            // key.
            slownessLevel = builder.comment("Уровень замедления при переноске груза (1-4)")
                    .defineInRange("slowness_level", 3, 1, 4);

            builder.pop();
        }
    }
}
