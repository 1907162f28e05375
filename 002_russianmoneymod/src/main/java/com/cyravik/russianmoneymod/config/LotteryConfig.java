/*
 * Declares the lottery settings as a NeoForge config spec, grouped under a lottery section with
 * one subsection for each of four ticket tiers. A static initializer runs the constructor through
 * a ModConfigSpec.Builder, so the constructor's define calls both build the spec and hand back the
 * value handles stored in the public fields. Each tier has a price, a lose chance and a set of
 * numbered win amounts with matching chances. Tiers differ in how many wins they offer, from three
 * to six. Keys nest by path, so the common price lives at lottery.common_ticket.price.
 */
package com.cyravik.russianmoneymod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class LotteryConfig {
    /**
     * Single instance whose fields are the value handles; a setting is read with get() on the
     * field, for example CONFIG.RARE_PRICE.get(), once the config has been loaded.
     */
    public static final LotteryConfig CONFIG;
    /**
     * Spec built in the same builder pass as CONFIG, holding every key with its default value and
     * allowed range.
     */
    public static final ModConfigSpec SPEC;

    // Common ticket (50₽)
    public final ModConfigSpec.IntValue COMMON_PRICE;
    /**
     * This chance field and every chance field below is a probability from 0.0 to 1.0, checked on
     * its own; the spec does not tie a tier's chances to one another.
     */
    public final ModConfigSpec.DoubleValue COMMON_LOSE_CHANCE;
    public final ModConfigSpec.IntValue COMMON_WIN1_AMOUNT;
    public final ModConfigSpec.DoubleValue COMMON_WIN1_CHANCE;
    public final ModConfigSpec.IntValue COMMON_WIN2_AMOUNT;
    public final ModConfigSpec.DoubleValue COMMON_WIN2_CHANCE;
    public final ModConfigSpec.IntValue COMMON_WIN3_AMOUNT;
    public final ModConfigSpec.DoubleValue COMMON_WIN3_CHANCE;

    // Rare ticket (200₽)
    public final ModConfigSpec.IntValue RARE_PRICE;
    public final ModConfigSpec.DoubleValue RARE_LOSE_CHANCE;
    public final ModConfigSpec.IntValue RARE_WIN1_AMOUNT;
    public final ModConfigSpec.DoubleValue RARE_WIN1_CHANCE;
    public final ModConfigSpec.IntValue RARE_WIN2_AMOUNT;
    public final ModConfigSpec.DoubleValue RARE_WIN2_CHANCE;
    public final ModConfigSpec.IntValue RARE_WIN3_AMOUNT;
    public final ModConfigSpec.DoubleValue RARE_WIN3_CHANCE;
    public final ModConfigSpec.IntValue RARE_WIN4_AMOUNT;
    public final ModConfigSpec.DoubleValue RARE_WIN4_CHANCE;

    // Epic ticket (1000₽)
    public final ModConfigSpec.IntValue EPIC_PRICE;
    public final ModConfigSpec.DoubleValue EPIC_LOSE_CHANCE;
    public final ModConfigSpec.IntValue EPIC_WIN1_AMOUNT;
    public final ModConfigSpec.DoubleValue EPIC_WIN1_CHANCE;
    public final ModConfigSpec.IntValue EPIC_WIN2_AMOUNT;
    public final ModConfigSpec.DoubleValue EPIC_WIN2_CHANCE;
    public final ModConfigSpec.IntValue EPIC_WIN3_AMOUNT;
    public final ModConfigSpec.DoubleValue EPIC_WIN3_CHANCE;
    public final ModConfigSpec.IntValue EPIC_WIN4_AMOUNT;
    public final ModConfigSpec.DoubleValue EPIC_WIN4_CHANCE;
    public final ModConfigSpec.IntValue EPIC_WIN5_AMOUNT;
    public final ModConfigSpec.DoubleValue EPIC_WIN5_CHANCE;

    // Legendary ticket (5000₽)
    public final ModConfigSpec.IntValue LEGENDARY_PRICE;
    public final ModConfigSpec.DoubleValue LEGENDARY_LOSE_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN1_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN1_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN2_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN2_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN3_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN3_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN4_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN4_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN5_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN5_CHANCE;
    public final ModConfigSpec.IntValue LEGENDARY_WIN6_AMOUNT;
    public final ModConfigSpec.DoubleValue LEGENDARY_WIN6_CHANCE;

    static {
        // configure calls the constructor with a fresh builder, builds the spec from whatever the
        // constructor defined, and returns both. Doing this in one step keeps the handles in
        // CONFIG bound to exactly this SPEC.
        Pair<LotteryConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(LotteryConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Defines every key in order. Each push must be matched by a pop before the next tier starts,
     * otherwise later keys would land inside the wrong section.
     */
    public LotteryConfig(ModConfigSpec.Builder builder) {
        // Top-level section, closed by the last pop at the end of the constructor.
        builder.push("lottery");

        // Common ticket
        builder.push("common_ticket");
        builder.comment("Обычный лотерейный билет (50₽)");
        // Price must be at least 1, so a ticket cannot be free, and at most 10000; a value outside
        // that range in the file fails the spec's range check.
        COMMON_PRICE = builder.comment("Цена билета").defineInRange("price", 50, 1, 10000);
        // With the defaults, the common tier's chances add up to exactly 1.0: 0.7 + 0.15 + 0.10 +
        // 0.05.
        COMMON_LOSE_CHANCE = builder.comment("Шанс проигрыша (0.0 - 1.0)").defineInRange("lose_chance", 0.7, 0.0, 1.0);
        COMMON_WIN1_AMOUNT = builder.comment("Выигрыш 1 (руб)").defineInRange("win1_amount", 25, 0, 100000);
        COMMON_WIN1_CHANCE = builder.comment("Шанс выигрыша 1").defineInRange("win1_chance", 0.15, 0.0, 1.0);
        COMMON_WIN2_AMOUNT = builder.comment("Выигрыш 2 (руб)").defineInRange("win2_amount", 50, 0, 100000);
        COMMON_WIN2_CHANCE = builder.comment("Шанс выигрыша 2").defineInRange("win2_chance", 0.10, 0.0, 1.0);
        COMMON_WIN3_AMOUNT = builder.comment("Выигрыш 3 (руб)").defineInRange("win3_amount", 100, 0, 100000);
        COMMON_WIN3_CHANCE = builder.comment("Шанс выигрыша 3").defineInRange("win3_chance", 0.05, 0.0, 1.0);
        // Closes common_ticket, so the next push starts a sibling section under lottery.
        builder.pop();

        // Rare ticket
        builder.push("rare_ticket");
        builder.comment("Редкий лотерейный билет (200₽)");
        RARE_PRICE = builder.comment("Цена билета").defineInRange("price", 200, 1, 10000);
        // Rare defaults also total 1.0: 0.65 + 0.15 + 0.10 + 0.07 + 0.03.
        RARE_LOSE_CHANCE = builder.comment("Шанс проигрыша").defineInRange("lose_chance", 0.65, 0.0, 1.0);
        RARE_WIN1_AMOUNT = builder.comment("Выигрыш 1 (руб)").defineInRange("win1_amount", 100, 0, 100000);
        RARE_WIN1_CHANCE = builder.comment("Шанс выигрыша 1").defineInRange("win1_chance", 0.15, 0.0, 1.0);
        RARE_WIN2_AMOUNT = builder.comment("Выигрыш 2 (руб)").defineInRange("win2_amount", 200, 0, 100000);
        RARE_WIN2_CHANCE = builder.comment("Шанс выигрыша 2").defineInRange("win2_chance", 0.10, 0.0, 1.0);
        RARE_WIN3_AMOUNT = builder.comment("Выигрыш 3 (руб)").defineInRange("win3_amount", 500, 0, 100000);
        RARE_WIN3_CHANCE = builder.comment("Шанс выигрыша 3").defineInRange("win3_chance", 0.07, 0.0, 1.0);
        RARE_WIN4_AMOUNT = builder.comment("Выигрыш 4 (руб)").defineInRange("win4_amount", 1000, 0, 100000);
        RARE_WIN4_CHANCE = builder.comment("Шанс выигрыша 4").defineInRange("win4_chance", 0.03, 0.0, 1.0);
        builder.pop();

        // Epic ticket
        builder.push("epic_ticket");
        builder.comment("Эпический лотерейный билет (1000₽)");
        EPIC_PRICE = builder.comment("Цена билета").defineInRange("price", 1000, 1, 10000);
        // Epic defaults total 1.0: 0.60 + 0.15 + 0.10 + 0.08 + 0.05 + 0.02.
        EPIC_LOSE_CHANCE = builder.comment("Шанс проигрыша").defineInRange("lose_chance", 0.60, 0.0, 1.0);
        EPIC_WIN1_AMOUNT = builder.comment("Выигрыш 1 (руб)").defineInRange("win1_amount", 500, 0, 100000);
        EPIC_WIN1_CHANCE = builder.comment("Шанс выигрыша 1").defineInRange("win1_chance", 0.15, 0.0, 1.0);
        EPIC_WIN2_AMOUNT = builder.comment("Выигрыш 2 (руб)").defineInRange("win2_amount", 1000, 0, 100000);
        EPIC_WIN2_CHANCE = builder.comment("Шанс выигрыша 2").defineInRange("win2_chance", 0.10, 0.0, 1.0);
        EPIC_WIN3_AMOUNT = builder.comment("Выигрыш 3 (руб)").defineInRange("win3_amount", 2500, 0, 100000);
        EPIC_WIN3_CHANCE = builder.comment("Шанс выигрыша 3").defineInRange("win3_chance", 0.08, 0.0, 1.0);
        EPIC_WIN4_AMOUNT = builder.comment("Выигрыш 4 (руб)").defineInRange("win4_amount", 5000, 0, 100000);
        EPIC_WIN4_CHANCE = builder.comment("Шанс выигрыша 4").defineInRange("win4_chance", 0.05, 0.0, 1.0);
        EPIC_WIN5_AMOUNT = builder.comment("Выигрыш 5 (руб)").defineInRange("win5_amount", 10000, 0, 100000);
        EPIC_WIN5_CHANCE = builder.comment("Шанс выигрыша 5").defineInRange("win5_chance", 0.02, 0.0, 1.0);
        builder.pop();

        // Legendary ticket
        builder.push("legendary_ticket");
        builder.comment("Легендарный лотерейный билет (5000₽)");
        // Uses the same 1 to 10000 price bounds as the cheaper tiers, so the legendary price can
        // be raised to at most twice its 5000 default.
        LEGENDARY_PRICE = builder.comment("Цена билета").defineInRange("price", 5000, 1, 10000);
        // Legendary defaults total 1.0: 0.50 + 0.20 + 0.12 + 0.08 + 0.05 + 0.03 + 0.02.
        LEGENDARY_LOSE_CHANCE = builder.comment("Шанс проигрыша").defineInRange("lose_chance", 0.50, 0.0, 1.0);
        // Legendary win amounts allow up to 1000000, ten times the 100000 cap of the other tiers.
        // The 100000 top prize below therefore sits at the lower tiers' ceiling but well under
        // this tier's own.
        LEGENDARY_WIN1_AMOUNT = builder.comment("Выигрыш 1 (руб)").defineInRange("win1_amount", 1000, 0, 1000000);
        LEGENDARY_WIN1_CHANCE = builder.comment("Шанс выигрыша 1").defineInRange("win1_chance", 0.20, 0.0, 1.0);
        LEGENDARY_WIN2_AMOUNT = builder.comment("Выигрыш 2 (руб)").defineInRange("win2_amount", 5000, 0, 1000000);
        LEGENDARY_WIN2_CHANCE = builder.comment("Шанс выигрыша 2").defineInRange("win2_chance", 0.12, 0.0, 1.0);
        LEGENDARY_WIN3_AMOUNT = builder.comment("Выигрыш 3 (руб)").defineInRange("win3_amount", 10000, 0, 1000000);
        LEGENDARY_WIN3_CHANCE = builder.comment("Шанс выигрыша 3").defineInRange("win3_chance", 0.08, 0.0, 1.0);
        LEGENDARY_WIN4_AMOUNT = builder.comment("Выигрыш 4 (руб)").defineInRange("win4_amount", 25000, 0, 1000000);
        LEGENDARY_WIN4_CHANCE = builder.comment("Шанс выигрыша 4").defineInRange("win4_chance", 0.05, 0.0, 1.0);
        LEGENDARY_WIN5_AMOUNT = builder.comment("Выигрыш 5 (руб)").defineInRange("win5_amount", 50000, 0, 1000000);
        LEGENDARY_WIN5_CHANCE = builder.comment("Шанс выигрыша 5").defineInRange("win5_chance", 0.03, 0.0, 1.0);
        LEGENDARY_WIN6_AMOUNT = builder.comment("Выигрыш 6 (руб)").defineInRange("win6_amount", 100000, 0, 1000000);
        LEGENDARY_WIN6_CHANCE = builder.comment("Шанс выигрыша 6").defineInRange("win6_chance", 0.02, 0.0, 1.0);
        builder.pop();

        // Closes the lottery section opened at the start, leaving the builder back at its root.
        builder.pop();
    }
}
