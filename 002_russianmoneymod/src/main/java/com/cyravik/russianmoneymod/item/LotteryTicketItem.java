/*
 * Implements a consumable lottery ticket with four rarity levels, each reading its odds and prize
 * amounts from LotteryConfig. On the server, using a ticket removes one from the stack, plays a
 * sound and schedules a task 20 ticks later. That task draws a prize, shows the result with
 * sounds, messages and particles, and pays any win as ruble note items. The draw walks cumulative
 * chance bands per rarity. The same config values feed the tooltip's win-chance and maximum-win
 * lines, and the display name and a boolean override also depend on the rarity.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.LotteryConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class LotteryTicketItem extends Item {
    /**
     * Shared by every ticket instance, both for the prize draw and for the jackpot particle
     * offsets.
     */
    private static final Random RANDOM = new Random();

    /**
     * Fixed at construction; every switch below picks its config keys from it, so each ticket item
     * stands for exactly one rarity.
     */
    private final TicketRarity rarity;

    public enum TicketRarity {
        COMMON,     // Обычный
        RARE,       // Редкий
        EPIC,       // Эпический
        LEGENDARY
    }

    public LotteryTicketItem(Properties properties, TicketRarity rarity) {
        super(properties);
        this.rarity = rarity;
    }

    private int getPrice() {
        return switch (rarity) {
            case COMMON -> LotteryConfig.CONFIG.COMMON_PRICE.get();
            case RARE -> LotteryConfig.CONFIG.RARE_PRICE.get();
            case EPIC -> LotteryConfig.CONFIG.EPIC_PRICE.get();
            case LEGENDARY -> LotteryConfig.CONFIG.LEGENDARY_PRICE.get();
        };
    }

    /**
     * Used both as the item's display name and in the chat line sent on use; the § codes set the
     * text colour.
     */
    private String getRarityName() {
        return switch (rarity) {
            case COMMON -> "§7Обычный билет";
            case RARE -> "§9Редкий билет";
            case EPIC -> "§5Эпический билет";
            case LEGENDARY -> "§6Легендарный билет";
        };
    }

    /**
     * One uniform draw in [0, 1) per ticket, handed to the rarity's band walk; config is read at
     * draw time, so edited values apply to the next resolved ticket.
     */
    private int calculateWin() {
        double random = RANDOM.nextDouble();

        return switch (rarity) {
            case COMMON -> calculateCommonWin(random);
            case RARE -> calculateRareWin(random);
            case EPIC -> calculateEpicWin(random);
            case LEGENDARY -> calculateLegendaryWin(random);
        };
    }

    /**
     * Walks cumulative bands: the draw is compared with each chance and reduced by it on a miss,
     * and anything past every band gets the last amount. With lose 0.5, win1 0.3 and win2 0.15, a
     * draw of 0.7 becomes 0.2 after the lose band and returns WIN1. A draw of 0.97 becomes 0.47,
     * then 0.17, which is not below 0.15, so it returns WIN3. The last tier therefore has
     * probability 1 minus the sum of the chances.
     */
    private int calculateCommonWin(double random) {
        double loseChance = LotteryConfig.CONFIG.COMMON_LOSE_CHANCE.get();
        double win1Chance = LotteryConfig.CONFIG.COMMON_WIN1_CHANCE.get();
        double win2Chance = LotteryConfig.CONFIG.COMMON_WIN2_CHANCE.get();

        if (random < loseChance) {
            return 0;
        }
        random -= loseChance;
        if (random < win1Chance) {
            return LotteryConfig.CONFIG.COMMON_WIN1_AMOUNT.get();
        }
        random -= win1Chance;
        if (random < win2Chance) {
            return LotteryConfig.CONFIG.COMMON_WIN2_AMOUNT.get();
        }
        return LotteryConfig.CONFIG.COMMON_WIN3_AMOUNT.get();
    }

    /**
     * Same band walk with one more tier; RARE_WIN4_AMOUNT is what remains after the lose band and
     * three win bands.
     */
    private int calculateRareWin(double random) {
        double loseChance = LotteryConfig.CONFIG.RARE_LOSE_CHANCE.get();
        double win1Chance = LotteryConfig.CONFIG.RARE_WIN1_CHANCE.get();
        double win2Chance = LotteryConfig.CONFIG.RARE_WIN2_CHANCE.get();
        double win3Chance = LotteryConfig.CONFIG.RARE_WIN3_CHANCE.get();

        if (random < loseChance) {
            return 0;
        }
        random -= loseChance;
        if (random < win1Chance) {
            return LotteryConfig.CONFIG.RARE_WIN1_AMOUNT.get();
        }
        random -= win1Chance;
        if (random < win2Chance) {
            return LotteryConfig.CONFIG.RARE_WIN2_AMOUNT.get();
        }
        random -= win2Chance;
        if (random < win3Chance) {
            return LotteryConfig.CONFIG.RARE_WIN3_AMOUNT.get();
        }
        return LotteryConfig.CONFIG.RARE_WIN4_AMOUNT.get();
    }

    /**
     * Same band walk with four win bands; EPIC_WIN5_AMOUNT is the remainder tier.
     */
    private int calculateEpicWin(double random) {
        double loseChance = LotteryConfig.CONFIG.EPIC_LOSE_CHANCE.get();
        double win1Chance = LotteryConfig.CONFIG.EPIC_WIN1_CHANCE.get();
        double win2Chance = LotteryConfig.CONFIG.EPIC_WIN2_CHANCE.get();
        double win3Chance = LotteryConfig.CONFIG.EPIC_WIN3_CHANCE.get();
        double win4Chance = LotteryConfig.CONFIG.EPIC_WIN4_CHANCE.get();

        if (random < loseChance) {
            return 0;
        }
        random -= loseChance;
        if (random < win1Chance) {
            return LotteryConfig.CONFIG.EPIC_WIN1_AMOUNT.get();
        }
        random -= win1Chance;
        if (random < win2Chance) {
            return LotteryConfig.CONFIG.EPIC_WIN2_AMOUNT.get();
        }
        random -= win2Chance;
        if (random < win3Chance) {
            return LotteryConfig.CONFIG.EPIC_WIN3_AMOUNT.get();
        }
        random -= win3Chance;
        if (random < win4Chance) {
            return LotteryConfig.CONFIG.EPIC_WIN4_AMOUNT.get();
        }
        return LotteryConfig.CONFIG.EPIC_WIN5_AMOUNT.get();
    }

    /**
     * Same band walk with five win bands; LEGENDARY_WIN6_AMOUNT is the remainder tier.
     */
    private int calculateLegendaryWin(double random) {
        double loseChance = LotteryConfig.CONFIG.LEGENDARY_LOSE_CHANCE.get();
        double win1Chance = LotteryConfig.CONFIG.LEGENDARY_WIN1_CHANCE.get();
        double win2Chance = LotteryConfig.CONFIG.LEGENDARY_WIN2_CHANCE.get();
        double win3Chance = LotteryConfig.CONFIG.LEGENDARY_WIN3_CHANCE.get();
        double win4Chance = LotteryConfig.CONFIG.LEGENDARY_WIN4_CHANCE.get();
        double win5Chance = LotteryConfig.CONFIG.LEGENDARY_WIN5_CHANCE.get();

        if (random < loseChance) {
            return 0;
        }
        random -= loseChance;
        if (random < win1Chance) {
            return LotteryConfig.CONFIG.LEGENDARY_WIN1_AMOUNT.get();
        }
        random -= win1Chance;
        if (random < win2Chance) {
            return LotteryConfig.CONFIG.LEGENDARY_WIN2_AMOUNT.get();
        }
        random -= win2Chance;
        if (random < win3Chance) {
            return LotteryConfig.CONFIG.LEGENDARY_WIN3_AMOUNT.get();
        }
        random -= win3Chance;
        if (random < win4Chance) {
            return LotteryConfig.CONFIG.LEGENDARY_WIN4_AMOUNT.get();
        }
        random -= win4Chance;
        if (random < win5Chance) {
            return LotteryConfig.CONFIG.LEGENDARY_WIN5_AMOUNT.get();
        }
        return LotteryConfig.CONFIG.LEGENDARY_WIN6_AMOUNT.get();
    }

    /**
     * Returns the remainder-tier amount of each band walk; the tooltip shows it as the maximum win
     * and the jackpot check scales it by 0.9.
     */
    private int getMaxWin() {
        return switch (rarity) {
            case COMMON -> LotteryConfig.CONFIG.COMMON_WIN3_AMOUNT.get();
            case RARE -> LotteryConfig.CONFIG.RARE_WIN4_AMOUNT.get();
            case EPIC -> LotteryConfig.CONFIG.EPIC_WIN5_AMOUNT.get();
            case LEGENDARY -> LotteryConfig.CONFIG.LEGENDARY_WIN6_AMOUNT.get();
        };
    }

    /**
     * Any non-zero outcome counts as a win, so the chance is the complement of the lose band; a
     * lose chance of 0.65 shows as 35% once the tooltip rounds it.
     */
    private double getWinChance() {
        return switch (rarity) {
            case COMMON -> 1.0 - LotteryConfig.CONFIG.COMMON_LOSE_CHANCE.get();
            case RARE -> 1.0 - LotteryConfig.CONFIG.RARE_LOSE_CHANCE.get();
            case EPIC -> 1.0 - LotteryConfig.CONFIG.EPIC_LOSE_CHANCE.get();
            case LEGENDARY -> 1.0 - LotteryConfig.CONFIG.LEGENDARY_LOSE_CHANCE.get();
        };
    }

    /**
     * Only when level.f_46443_ is false does this announce the ticket, play a sound, shrink the
     * held stack by one and queue the delayed draw on the player's server; the stack is returned
     * in both cases.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_) {
            player.m_213846_(Component.m_237113_(" §8🎫 " + getRarityName()));

            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12493_, SoundSource.PLAYERS, 1.0F, 1.0F);

            // The ticket is removed at the click, before the draw is scheduled.
            stack.m_41774_(1);

            // The draw is resolved one second (20 ticks) later
            player.m_20194_().m_6937_(new TickTask(
                    player.m_20194_().m_129921_() + 20,
                    () -> {
                        // Drawn inside the task, so the outcome is decided when the task runs, not
                        // at the click.
                        int winAmount = calculateWin();

                        if (winAmount > 0) {
                            level.m_5594_(null, player.m_20183_(),
                                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);

                            player.m_5661_(Component.m_237113_(
                                    " §a§l✔ §f+" + winAmount + "₽"), true);

                            // The jackpot threshold is 90% of getMaxWin(); with a maximum of
                            // 10000, any win of 9000 or more adds the jackpot message and
                            // particles.
                            if (winAmount >= getMaxWin() * 0.9) {
                                player.m_5661_(Component.m_237113_(
                                        " §6§l⚡ ДЖЕКПОТ! +" + winAmount + "₽ ⚡"), true);

                                // Twenty particles, scattered up to 1 block either way
                                // horizontally and 0 to 2 blocks above the player's position.
                                for (int i = 0; i < 20; i++) {
                                    ((ServerLevel) level).m_8767_(ParticleTypes.f_123815_,
                                            player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 2,
                                            player.m_20186_() + RANDOM.nextDouble() * 2,
                                            player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 2,
                                            0, 0, 0.1, 0, 1.0);
                                }
                            }

                            // Payout comes after the effects; a zero draw takes the other branch
                            // and never reaches it.
                            giveMoneyToPlayer(player, winAmount);
                        } else {
                            level.m_5594_(null, player.m_20183_(),
                                    SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
                            player.m_5661_(Component.m_237113_(
                                    " §c§l✖ §fПроигрыш..."), true);

                            level.m_7106_(ParticleTypes.f_123762_,
                                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                                    0, 0.1, 0);
                        }
                    }
            ));
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Pays greedily from the largest note down, one single-note stack per unit; 7350 gives 5000,
     * 1000, 200, 100 and 50. Amounts under 50 left at the end produce no note, so 1275 yields
     * 1000, 200 and 50 and the last 25 is not handed out, while the log line still records the
     * full amount.
     */
    private void giveMoneyToPlayer(Player player, int amount) {
        int remaining = amount;

        while (remaining >= 5000) {
            giveNote(player, new ItemStack(ModItems.RUBLE_5000.get()));
            remaining -= 5000;
        }
        while (remaining >= 1000) {
            giveNote(player, new ItemStack(ModItems.RUBLE_1000.get()));
            remaining -= 1000;
        }
        while (remaining >= 500) {
            giveNote(player, new ItemStack(ModItems.RUBLE_500.get()));
            remaining -= 500;
        }
        while (remaining >= 200) {
            giveNote(player, new ItemStack(ModItems.RUBLE_200.get()));
            remaining -= 200;
        }
        while (remaining >= 100) {
            giveNote(player, new ItemStack(ModItems.RUBLE_100.get()));
            remaining -= 100;
        }
        while (remaining >= 50) {
            giveNote(player, new ItemStack(ModItems.RUBLE_50.get()));
            remaining -= 50;
        }
        RussianMoneyMod.LOGGER.info("Игрок {} выиграл {}₽ в лотерее",
                player.m_7755_().getString(), amount);
    }

    /**
     * When m_36356_ returns false for the note, the same stack is passed to m_36176_ with false
     * instead.
     */
    private static void giveNote(Player player, ItemStack note) {
        if (!player.m_36356_(note)) {
            player.m_36176_(note, false);
        }
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(getRarityName());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Blank components act as spacer lines around the chance and maximum-win lines; the
        // superclass's lines are appended after these.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§8⚡ Шанс выигрыша: §a" +
                Math.round(getWinChance() * 100) + "%"));
        tooltip.add(Component.m_237113_("§8⚡ Макс. выигрыш: §6" + getMaxWin() + "₽"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§e§lПКМ §7чтобы испытать удачу!"));
        tooltip.add(Component.m_237113_("§8«Удача любит смелых»"));

        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True only for EPIC and LEGENDARY tickets.
        return (rarity == TicketRarity.LEGENDARY) || (rarity == TicketRarity.EPIC);
    }
}
