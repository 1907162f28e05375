/*
 * Moves rubles between ruble note items in a server player's inventory and that player's account
 * in the level's BankSystem. All paths share six denominations from 5000 down to 50: getValue
 * turns an item into its face value, withdrawCash and takeCash total the notes then remove them
 * largest first, and withdrawFromBank and giveMoneyItems split an amount back into single notes
 * through getMoneyStackForValue. Methods here that change an account call the bank's m_77762_
 * afterwards, and each outcome is reported to the player as a chat message.
 */
package com.cyravik.russianmoneymod.economy;

import com.cyravik.russianmoneymod.bank.BankAccount;
import com.cyravik.russianmoneymod.bank.BankSystem;
import com.cyravik.russianmoneymod.item.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class EconomyUtils {

    /**
     * Returns the value of a single note, not the whole stack; any other item is worth 0, so
     * non-money stacks add nothing to the callers' totals.
     */
    public static int getValue(ItemStack stack) {
        if (stack.m_150930_(ModItems.RUBLE_5000.get())) return 5000;
        if (stack.m_150930_(ModItems.RUBLE_1000.get())) return 1000;
        if (stack.m_150930_(ModItems.RUBLE_500.get())) return 500;
        if (stack.m_150930_(ModItems.RUBLE_200.get())) return 200;
        if (stack.m_150930_(ModItems.RUBLE_100.get())) return 100;
        if (stack.m_150930_(ModItems.RUBLE_50.get())) return 50;
        return 0;
    }

    public static boolean withdrawCash(ServerPlayer player, int amountRub) {
        // Получаем систему банков
        BankSystem bank = BankSystem.get(player.m_9236_());
        BankAccount account = bank.getOrCreateAccount(player.m_20148_());

        // Считаем наличку
        int totalCash = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Adds value times m_41613_ per slot: three 500 notes and two 100 notes give 3*500 +
            // 2*100 = 1700.
            if (!stack.m_41619_()) totalCash += getValue(stack) * stack.m_41613_();
        }

        // The check counts value only, so passing it does not guarantee exact change: with a
        // single 1000 note and a request of 700, the total 1000 passes here but the loop below
        // takes nothing.
        if (totalCash < amountRub) {
            int missing = amountRub - totalCash;
            player.m_213846_(Component.m_237113_("§c✗ Не хватает " + missing + "₽"));
            return false;
        }

        // Списание наличных
        int remaining = amountRub;
        int[] values = {5000, 1000, 500, 200, 100, 50};
        for (int value : values) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41619_() || getValue(stack) != value) continue;

                // Only as many notes as fit in what is left are taken, so take*value never exceeds
                // remaining and remaining stops at exactly 0, never below. Example: remaining 1700
                // and a slot of three 500 notes gives need 3, take 3, remaining 200.
                if (remaining >= value) {
                    int need = remaining / value;
                    int take = Math.min(need, stack.m_41613_());
                    if (take > 0) {
                        stack.m_41774_(take); // уменьшаем стак
                        remaining -= take * value;
                    }
                }
                if (remaining <= 0) break;
            }
            if (remaining <= 0) break;
        }

        // remaining is 0 only when the notes matched the amount exactly; only then is the full
        // amountRub credited.
        if (remaining <= 0) {
            // Кладём на банковский счёт
            account.deposit(amountRub);
            bank.m_77762_(); // Помечаем банк для сохранения

            player.m_213846_(Component.m_237113_("§a✓ Внесено " + amountRub + "₽ на счёт"));
            return true;
        }

        // The value already removed, amountRub - remaining, is handed back as fresh notes split
        // largest first: 750 requested from a 500, a 200 and a 100 removes 500 and 200, leaves 50,
        // and gives 700 back as a 500 and a 200.
        giveMoneyItems(player, amountRub - remaining);
        player.m_213846_(Component.m_237113_("§c✗ Ошибка при списании (осталось: " + remaining + "₽)"));
        return false;
    }

    /**
     * Uses getAccount, not getOrCreateAccount, so a player without an account gets a message and
     * false instead of a new empty account.
     */
    public static boolean withdrawFromBank(ServerPlayer player, int amountRub) {
        BankSystem bank = BankSystem.get(player.m_9236_());
        BankAccount account = bank.getAccount(player.m_20148_());

        if (account == null) {
            player.m_213846_(Component.m_237113_("§cНет счёта"));
            return false;
        }

        if (account.getBalance() < amountRub) {
            player.m_213846_(Component.m_237113_("§cНедостаточно средств на счету"));
            return false;
        }

        if (!account.withdraw(amountRub)) {
            player.m_213846_(Component.m_237113_("§cОшибка при списании со счёта"));
            return false;
        }

        bank.m_77762_();

        // Выдаём деньги предметами в инвентарь
        int remaining = amountRub;
        int[] values = {5000, 1000, 500, 200, 100, 50};

        for (int value : values) {
            // Each pass hands out one single-count note and subtracts its value; 1350 yields one
            // 1000, one 200, one 100 and one 50.
            while (remaining >= value) {
                ItemStack moneyStack = getMoneyStackForValue(value);
                if (moneyStack.m_41619_()) break; // если не нашли предмет

                if (!player.m_150109_().m_36054_(moneyStack)) {
                    player.m_36176_(moneyStack, false); // выбрасываем
                }
                remaining -= value;
            }
        }

        player.m_213846_(Component.m_237113_("§a✓ Снято " + amountRub + "₽"));
        return true;
    }

    /**
     * Any value outside the six denominations returns ItemStack.f_41583_, on which callers see
     * m_41619_ and stop that denomination's loop.
     */
    private static ItemStack getMoneyStackForValue(int value) {
        switch (value) {
            case 50 -> { return new ItemStack(ModItems.RUBLE_50.get()); }
            case 100 -> { return new ItemStack(ModItems.RUBLE_100.get()); }
            case 200 -> { return new ItemStack(ModItems.RUBLE_200.get()); }
            case 500 -> { return new ItemStack(ModItems.RUBLE_500.get()); }
            case 1000 -> { return new ItemStack(ModItems.RUBLE_1000.get()); }
            case 5000 -> { return new ItemStack(ModItems.RUBLE_5000.get()); }
            default -> { return ItemStack.f_41583_; }
        }
    }

    // Списывает наличные без зачисления на счёт
    public static boolean takeCash(ServerPlayer player, int amountRub) {
        // Проверяем наличие
        int totalCash = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                totalCash += getValue(stack) * stack.m_41613_();
            }
        }

        if (totalCash < amountRub) {
            int missingRub = amountRub - totalCash;
            player.m_213846_(Component.m_237113_("§c✗ Не хватает " + missingRub + "₽"));
            return false;
        }

        // Списываем предметы
        int remaining = amountRub;
        int[] values = {5000, 1000, 500, 200, 100, 50};

        for (int value : values) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && getValue(stack) == value && remaining >= value) {
                    int need = remaining / value;
                    int take = Math.min(need, stack.m_41613_());

                    if (take > 0) {
                        stack.m_41774_(take);
                        remaining -= take * value;
                    }
                }
                if (remaining <= 0) break;
            }
            if (remaining <= 0) break;
        }

        if (remaining <= 0) {
            player.m_213846_(Component.m_237113_("§a✓ Списано " + amountRub + "₽"));
            return true;
        }

        giveMoneyItems(player, amountRub - remaining);
        player.m_213846_(Component.m_237113_("§c✗ Ошибка при списании"));
        return false;
    }

    /**
     * Both accounts are looked up in the bank of the sender's level, and the sender is passed on
     * to transferMoney, whose result is returned.
     */
    public static boolean transferBank(ServerPlayer from, ServerPlayer to, int amountRub) {
        BankSystem bank = BankSystem.get(from.m_9236_());
        return bank.transferMoney(from.m_20148_(), to.m_20148_(), amountRub, from);
    }

    /**
     * Credits amountRub without touching the inventory, creating the account if missing, and
     * always returns true.
     */
    public static boolean depositToBank(ServerPlayer player, int amountRub) {
        BankSystem bank = BankSystem.get(player.m_9236_());
        BankAccount account = bank.getOrCreateAccount(player.m_20148_());

        account.deposit(amountRub);
        bank.m_77762_();

        player.m_213846_(Component.m_237113_("§a✓ На счёт зачислено " + amountRub + "₽"));
        return true;
    }

    // Вспомогательный метод для выдачи денег предметами
    public static void giveMoneyItems(ServerPlayer player, int amountRub) {
        int remaining = amountRub;
        int[] values = {5000, 1000, 500, 200, 100, 50};

        for (int value : values) {
            while (remaining >= value) {
                ItemStack moneyStack = getMoneyStackForValue(value);
                if (moneyStack.m_41619_()) break;

                if (!player.m_150109_().m_36054_(moneyStack)) {
                    player.m_36176_(moneyStack, false);
                }
                remaining -= value;
            }
        }
    }
}
