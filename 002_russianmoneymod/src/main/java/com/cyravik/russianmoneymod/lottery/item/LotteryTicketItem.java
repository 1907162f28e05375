/*
 * Implements a consumable lottery ticket whose rarity selects a block of server config values for
 * price, odds and payouts. Right-clicking on the server draws one random number and walks it
 * through that rarity's probability bands to a payout. It then plays sounds, shows messages, pays
 * the winnings as banknote items and removes one ticket from the stack. The name and tooltip are
 * built from the same config, so the odds shown follow the config at the moment they are drawn.
 */
package com.cyravik.russianmoneymod.lottery.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.items.ModItems;

import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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

public class LotteryTicketItem extends Item {
    /**
     * One generator is shared by every ticket instance and is used both for the roll and for the
     * jackpot particle offsets.
     */
    private static final Random RANDOM = new Random();
    /**
     * Set once at construction and read by every switch in the class, so each rarity needs its own
     * item instance.
     */
    private final TicketRarity rarity;

    public enum TicketRarity {
        COMMON,
        RARE,
        EPIC,
        LEGENDARY
    }

    public LotteryTicketItem(Properties properties, TicketRarity rarity) {
        super(properties);
        this.rarity = rarity;
    }

    /**
     * Reads the price from config on each call, so config changes apply without rebuilding the
     * item.
     */
    private int getPrice() {
        return switch (rarity) {
            case COMMON -> ServerConfig.COMMON.lottery.common.price.get();
            case RARE -> ServerConfig.COMMON.lottery.rare.price.get();
            case EPIC -> ServerConfig.COMMON.lottery.epic.price.get();
            case LEGENDARY -> ServerConfig.COMMON.lottery.legendary.price.get();
        };
    }

    /**
     * Each name starts with a formatting code that colours it per rarity. The same string serves
     * as the item name and as the opening chat line.
     */
    private String getRarityName() {
        return switch (rarity) {
            case COMMON -> "\u00A77Обычный билет";
            case RARE -> "\u00A79Редкий билет";
            case EPIC -> "\u00A75Эпический билет";
            case LEGENDARY -> "\u00A76Легендарный билет";
        };
    }

    private int calculateWin() {
        // nextDouble yields a value in [0, 1), which the per-rarity method splits into consecutive
        // bands.
        double chance = RANDOM.nextDouble();

        return switch (rarity) {
            case COMMON -> calculateCommonWin(chance);
            case RARE -> calculateRareWin(chance);
            case EPIC -> calculateEpicWin(chance);
            case LEGENDARY -> calculateLegendaryWin(chance);
        };
    }

    /**
     * Bands sit end to end in config order: lose, win1, win2, and whatever probability is left
     * goes to win3. Each step subtracts the band just passed, so the next test is against that
     * band's own width. With loseChance 0.5, win1Chance 0.3 and win2Chance 0.15, a roll of 0.7
     * becomes 0.2 and pays win1Amount. A roll of 0.97 becomes 0.47, then 0.17, which is not under
     * 0.15, so it pays win3Amount. If the three chances sum to 1 or more, win3 is never reached.
     */
    private int calculateCommonWin(double chance) {
        double loseChance = ServerConfig.COMMON.lottery.common.loseChance.get();
        double win1Chance = ServerConfig.COMMON.lottery.common.win1Chance.get();
        double win2Chance = ServerConfig.COMMON.lottery.common.win2Chance.get();

        if (chance < loseChance) return 0;
        chance -= loseChance;
        if (chance < win1Chance) return ServerConfig.COMMON.lottery.common.win1Amount.get();
        chance -= win1Chance;
        if (chance < win2Chance) return ServerConfig.COMMON.lottery.common.win2Amount.get();
        return ServerConfig.COMMON.lottery.common.win3Amount.get();
    }

    /**
     * Uses the same band walk as the common ticket with one more band; win4Amount takes whatever
     * probability is left after lose and the three win chances.
     */
    private int calculateRareWin(double chance) {
        double loseChance = ServerConfig.COMMON.lottery.rare.loseChance.get();
        double win1Chance = ServerConfig.COMMON.lottery.rare.win1Chance.get();
        double win2Chance = ServerConfig.COMMON.lottery.rare.win2Chance.get();
        double win3Chance = ServerConfig.COMMON.lottery.rare.win3Chance.get();

        if (chance < loseChance) return 0;
        chance -= loseChance;
        if (chance < win1Chance) return ServerConfig.COMMON.lottery.rare.win1Amount.get();
        chance -= win1Chance;
        if (chance < win2Chance) return ServerConfig.COMMON.lottery.rare.win2Amount.get();
        chance -= win2Chance;
        if (chance < win3Chance) return ServerConfig.COMMON.lottery.rare.win3Amount.get();
        return ServerConfig.COMMON.lottery.rare.win4Amount.get();
    }

    /**
     * Has five configured bands; a roll at or above their sum falls through to win5Amount.
     */
    private int calculateEpicWin(double chance) {
        double loseChance = ServerConfig.COMMON.lottery.epic.loseChance.get();
        double win1Chance = ServerConfig.COMMON.lottery.epic.win1Chance.get();
        double win2Chance = ServerConfig.COMMON.lottery.epic.win2Chance.get();
        double win3Chance = ServerConfig.COMMON.lottery.epic.win3Chance.get();
        double win4Chance = ServerConfig.COMMON.lottery.epic.win4Chance.get();

        if (chance < loseChance) return 0;
        chance -= loseChance;
        if (chance < win1Chance) return ServerConfig.COMMON.lottery.epic.win1Amount.get();
        chance -= win1Chance;
        if (chance < win2Chance) return ServerConfig.COMMON.lottery.epic.win2Amount.get();
        chance -= win2Chance;
        if (chance < win3Chance) return ServerConfig.COMMON.lottery.epic.win3Amount.get();
        chance -= win3Chance;
        if (chance < win4Chance) return ServerConfig.COMMON.lottery.epic.win4Amount.get();
        return ServerConfig.COMMON.lottery.epic.win5Amount.get();
    }

    /**
     * Has six configured bands; a roll at or above their sum falls through to win6Amount.
     */
    private int calculateLegendaryWin(double chance) {
        double loseChance = ServerConfig.COMMON.lottery.legendary.loseChance.get();
        double win1Chance = ServerConfig.COMMON.lottery.legendary.win1Chance.get();
        double win2Chance = ServerConfig.COMMON.lottery.legendary.win2Chance.get();
        double win3Chance = ServerConfig.COMMON.lottery.legendary.win3Chance.get();
        double win4Chance = ServerConfig.COMMON.lottery.legendary.win4Chance.get();
        double win5Chance = ServerConfig.COMMON.lottery.legendary.win5Chance.get();

        if (chance < loseChance) return 0;
        chance -= loseChance;
        if (chance < win1Chance) return ServerConfig.COMMON.lottery.legendary.win1Amount.get();
        chance -= win1Chance;
        if (chance < win2Chance) return ServerConfig.COMMON.lottery.legendary.win2Amount.get();
        chance -= win2Chance;
        if (chance < win3Chance) return ServerConfig.COMMON.lottery.legendary.win3Amount.get();
        chance -= win3Chance;
        if (chance < win4Chance) return ServerConfig.COMMON.lottery.legendary.win4Amount.get();
        chance -= win4Chance;
        if (chance < win5Chance) return ServerConfig.COMMON.lottery.legendary.win5Amount.get();
        return ServerConfig.COMMON.lottery.legendary.win6Amount.get();
    }

    /**
     * Returns the fallthrough tier's amount, the one paid when no band matches. The jackpot
     * threshold and the tooltip's maximum are measured against this value, whatever it is
     * configured to.
     */
    private int getMaxWin() {
        return switch (rarity) {
            case COMMON -> ServerConfig.COMMON.lottery.common.win3Amount.get();
            case RARE -> ServerConfig.COMMON.lottery.rare.win4Amount.get();
            case EPIC -> ServerConfig.COMMON.lottery.epic.win5Amount.get();
            case LEGENDARY -> ServerConfig.COMMON.lottery.legendary.win6Amount.get();
        };
    }

    // Вычисляем шанс победы
    private double getWinChance() {
        // Everything outside the lose band counts as a win. For example, loseChance 0.65 gives
        // 0.35, which the tooltip shows as 35%.
        return switch (rarity) {
            case COMMON -> 1.0 - ServerConfig.COMMON.lottery.common.loseChance.get();
            case RARE -> 1.0 - ServerConfig.COMMON.lottery.rare.loseChance.get();
            case EPIC -> 1.0 - ServerConfig.COMMON.lottery.epic.loseChance.get();
            case LEGENDARY -> 1.0 - ServerConfig.COMMON.lottery.legendary.loseChance.get();
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Rolling, paying and shrinking the stack happen only on the server, so the outcome is
        // decided once per use.
        if (!level.isClientSide) {
            player.sendSystemMessage(Component.literal(
                    " \u00A78\uD83C\uDFAB " + getRarityName()
            ));

            // Passing a null player makes every nearby player hear the sound, including the user.
            level.playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 1.0f, 1.0f);

            int winAmount = calculateWin();

            if (winAmount > 0) {
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                
                player.displayClientMessage(Component.literal(
                        " \u00A7a\u00A7l\u2714 \u00A7f+" + winAmount + "\u20BD"
                ), true);

                // The jackpot threshold is 90% of the top tier, so with a maximum of 10000 any win
                // of 9000 or more counts. This action-bar text replaces the plain win line shown
                // just before.
                if (winAmount >= getMaxWin() * 0.9) {
                    player.displayClientMessage(Component.literal(
                            " \u00A76\u00A7l\u26A1 \u0414\u0416\u0415\u041A\u041F\u041E\u0422! +" + winAmount + "\u20BD \u26A1"
                    ), true);

                    // Particles can be sent to clients only through ServerLevel. Twenty single
                    // firework sparks are scattered up to one block sideways and up to two blocks
                    // above the player.
                    if (level instanceof ServerLevel sl) {
                        for (int i = 0; i < 20; i++) {
                            sl.sendParticles(ParticleTypes.FIREWORK,
                                    player.getX() + (RANDOM.nextDouble() - 0.5) * 2,
                                    player.getY() + RANDOM.nextDouble() * 2,
                                    player.getZ() + (RANDOM.nextDouble() - 0.5) * 2,
                                    1, 0, 0.1, 0, 0.1);
                        }
                    }
                }

                giveMoneyToPlayer(player, winAmount);
            } else {
                level.playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.displayClientMessage(Component.literal(
                        " \u00A7c\u00A7l\u2716 \u00A7fПроигрыш..."
                ), true);
            }

            // The ticket is consumed whether it won or lost.
            stack.shrink(1);
        }

        // sidedSuccess gives a success result on the client and a consume result on the server,
        // with the stack that was shrunk above.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private void giveMoneyToPlayer(Player player, int amount) {
        // Pays out by greedy change-making from 5000 down to 50, one note item per step. For
        // example, 7380 gives one 5000, two 1000, one 200, one 100 and one 50, paying 7350. Any
        // remainder under 50 is not given out, although the log records the full amount.
        int remaining = amount;

        while (remaining >= 5000) {
            giveNote(player, ModItems.RUBLE_5000.get());
            remaining -= 5000;
        }
        while (remaining >= 1000) {
            giveNote(player, ModItems.RUBLE_1000.get());
            remaining -= 1000;
        }
        while (remaining >= 500) {
            giveNote(player, ModItems.RUBLE_500.get());
            remaining -= 500;
        }
        while (remaining >= 200) {
            giveNote(player, ModItems.RUBLE_200.get());
            remaining -= 200;
        }
        while (remaining >= 100) {
            giveNote(player, ModItems.RUBLE_100.get());
            remaining -= 100;
        }
        while (remaining >= 50) {
            giveNote(player, ModItems.RUBLE_50.get());
            remaining -= 50;
        }

        RussianMoneyMod.LOGGER.info("Игрок {} выиграл {}₽ в лотерее", player.getName().getString(), amount);
    }

    /**
     * Each note is its own single-item stack. If the inventory cannot take it, it is dropped at
     * the player instead.
     */
    private void giveNote(Player player, Item item) {
        ItemStack note = new ItemStack(item);
        if (!player.addItem(note)) {
            player.drop(note, false);
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        // Replaces the translated name with the literal rarity name, so the name is the same in
        // every language setting.
        return Component.literal(getRarityName());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(""));
        // The odds and the maximum are read from config each time the tooltip is built; the
        // percentage is rounded to a whole number.
        tooltip.add(Component.literal("\u00A78\u26A1 Шанс выигрыша: \u00A7a" + Math.round(getWinChance() * 100) + "%"));
        tooltip.add(Component.literal("\u00A78\u26A1 Макс. выигрыш: \u00A76" + getMaxWin() + "\u20BD"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00A7e\u00A7lПКМ \u00A77чтобы испытать удачу!"));
        tooltip.add(Component.literal("\u00A78\u00AB\u0423дача любит смелых\u00BB"));
        
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Epic and legendary tickets render with the enchantment glint.
        return rarity == TicketRarity.LEGENDARY || rarity == TicketRarity.EPIC;
    }
}
