/*
 * Moves ruble notes between player inventories and bank accounts. Cash is valued by getValue.
 * Whenever notes are taken from an inventory, planNotes first works out an exact combination of
 * the held notes; the removal loop then follows that plan and puts everything back if the amount
 * can't be made. Paying out goes the other way, greedily from the largest note down, and notes
 * that don't fit in the inventory are dropped at the player's feet. withdrawCash, withdrawFromBank
 * and depositToBank mark the BankSystem dirty after changing an account so the change is saved.
 */
package com.cyravik.russianmoneymod.core.util;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.items.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class EconomyUtils {

    // ==================== ЗНАЧЕНИЯ ДЕНЕГ ====================
    public static int getValue(ItemStack stack) {
        // Face value of one note; any other item, including an empty stack, is worth 0, so
        // non-money items add nothing to totals.
        if (stack.is(ModItems.RUBLE_5000.get())) return 5000;
        if (stack.is(ModItems.RUBLE_1000.get())) return 1000;
        if (stack.is(ModItems.RUBLE_500.get())) return 500;
        if (stack.is(ModItems.RUBLE_200.get())) return 200;
        if (stack.is(ModItems.RUBLE_100.get())) return 100;
        if (stack.is(ModItems.RUBLE_50.get())) return 50;
        return 0;
    }

    // ==================== ИЗ КОШЕЛЬКА В БАНК ====================
    public static boolean withdrawCash(ServerPlayer player, int amountRub) {
        // Takes notes worth exactly amountRub out of the inventory and credits them to the
        // player's account, creating the account if absent.
        BankSystem bank = BankSystem.get(player.level());
        BankAccount account = bank.getOrCreateAccount(player.getUUID());

        // Считаем наличные
        int totalCash = 0;
        // The sum covers every inventory slot, so a short total is reported with the exact missing
        // amount before anything is touched.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                int value = getValue(stack);
                totalCash += value * stack.getCount();
            }
        }

        if (totalCash < amountRub) {
            player.sendSystemMessage(Component.literal("§c✗ Не хватает " + (amountRub - totalCash) + "₽"));
            return false;
        }

        // Снимаем
        int remaining = amountRub;
        // Per-slot counts removed, kept so a failed removal can be undone slot by slot.
        int[] taken = new int[player.getInventory().getContainerSize()];
        int[] need = planNotes(player, amountRub);
        // Removal follows an exact combination of the notes held (see planNotes). E.g. 1700
        // with 1000, 500 and 200 notes held takes one of each.
        for (int denom : new int[]{5000, 1000, 500, 200, 100, 50}) {
            for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.isEmpty()) continue;
                if (getValue(stack) == denom && remaining >= denom) {
                    // need caps each take at the planned count, so a large note is skipped when
                    // the plan makes the amount from smaller ones; e.g. 600 with one 500 and three
                    // 200 notes plans zero 500s and three 200s, where taking the 500 first would
                    // leave 100 unpayable.
                    int count = Math.min(need[denom / 50], stack.getCount());
                    if (count > 0) {
                        stack.shrink(count);
                        remaining -= count * denom;
                        taken[i] += count;
                        need[denom / 50] -= count;
                    }
                }
            }
            if (remaining <= 0) break;
        }

        // Reached when the notes held cannot make the exact amount although the total suffices,
        // e.g. 100 asked with only a 500 note; the notes taken so far go back.
        if (remaining > 0) {
            for (int i = 0; i < taken.length; i++) player.getInventory().getItem(i).grow(taken[i]);
            player.sendSystemMessage(Component.literal("§c✗ Ошибка при списании (осталось: " + remaining + "₽)"));
            return false;
        }

        // The credit comes only after the notes are gone, so a failure above leaves the balance
        // unchanged.
        account.deposit(amountRub);
        bank.setDirty();

        player.sendSystemMessage(Component.literal("§a✓ Внесено " + amountRub + "₽ на счёт"));
        return true;
    }

    // ==================== ИЗ БАНКА В КОШЕЛЁК ====================
    public static boolean withdrawFromBank(ServerPlayer player, int amountRub) {
        BankSystem bank = BankSystem.get(player.level());
        // Unlike getOrCreateAccount, this lookup may give null, and a player without an account is
        // refused.
        BankAccount account = bank.getAccount(player.getUUID());

        if (account == null) {
            player.sendSystemMessage(Component.literal("§cНет счёта"));
            return false;
        }
        // The smallest note is 50, so only multiples of 50 let the payout loop below end with
        // nothing left.
        if (amountRub % 50 != 0) {
            player.sendSystemMessage(Component.literal("§cСумма должна быть кратна 50₽"));
            return false;
        }
        if (account.getBalance() < amountRub) {
            player.sendSystemMessage(Component.literal("§cНедостаточно средств на счету"));
            return false;
        }

        if (!account.withdraw(amountRub)) {
            player.sendSystemMessage(Component.literal("§cОшибка при списании со счёта"));
            return false;
        }
        bank.setDirty();

        // Выдаём наличными
        int remaining = amountRub;
        // Greedy payout, one note per pass; e.g. 1750 gives 1000, 500, 200 and 50. Both branches
        // subtract the note, since one that does not fit is dropped rather than kept back.
        for (int denom : new int[]{5000, 1000, 500, 200, 100, 50}) {
            while (remaining >= denom) {
                ItemStack money = getMoneyStackForValue(denom);
                if (money.isEmpty()) break;

                if (player.getInventory().add(money)) {
                    remaining -= denom;
                } else {
                    player.drop(money, false);
                    remaining -= denom;
                }
            }
        }

        player.sendSystemMessage(Component.literal("§a✓ Снято " + amountRub + "₽"));
        return true;
    }

    private static ItemStack getMoneyStackForValue(int value) {
        // Builds a one-note stack; a value with no note gives EMPTY, which ends the callers'
        // payout loop for that value.
        return switch (value) {
            case 5000 -> new ItemStack(ModItems.RUBLE_5000.get());
            case 1000 -> new ItemStack(ModItems.RUBLE_1000.get());
            case 500  -> new ItemStack(ModItems.RUBLE_500.get());
            case 200  -> new ItemStack(ModItems.RUBLE_200.get());
            case 100  -> new ItemStack(ModItems.RUBLE_100.get());
            case 50   -> new ItemStack(ModItems.RUBLE_50.get());
            default   -> ItemStack.EMPTY;
        };
    }

    /**
     * Notes to take per denomination (indexed by value / 50) that make exactly amountRub from the
     * notes held; all zero when no such combination exists.
     */
    private static int[] planNotes(ServerPlayer player, int amountRub) {
        // need and have are indexed by value / 50, so 101 slots cover 50 up to 5000; zero-valued
        // items land in slot 0, which no note uses.
        int[] need = new int[101];
        // All-zero plan for non-positive amounts or ones not divisible by 50; for a positive
        // amount this makes the callers' removal fall short and undo itself.
        if (amountRub <= 0 || amountRub % 50 != 0) return need;
        int[] denoms = {5000, 1000, 500, 200, 100, 50};
        int[] have = new int[101];
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) have[getValue(stack) / 50] += stack.getCount();
        }
        // Bounded change-making in 50-ruble units: used[d][v] is how many notes of denoms[d] reach
        // v together with denoms 0..d, or -1 if v can't be reached; reach holds which v are
        // reachable so far.
        int units = amountRub / 50;
        int[][] used = new int[denoms.length][units + 1];
        boolean[] reach = new boolean[units + 1];
        reach[0] = true;
        for (int d = 0; d < denoms.length; d++) {
            int u = denoms[d] / 50;
            for (int v = 0; v <= units; v++) {
                // A value already reachable with earlier notes uses none of this one; otherwise
                // one more of this note is added to v - u, as long as that stays within the count
                // held.
                if (reach[v]) used[d][v] = 0;
                else if (v >= u && used[d][v - u] >= 0 && used[d][v - u] < have[u]) used[d][v] = used[d][v - u] + 1;
                else used[d][v] = -1;
            }
            for (int v = 0; v <= units; v++) reach[v] = used[d][v] >= 0;
        }
        if (!reach[units]) return need;
        // Walks back from 50 up to 5000, each used[d][v] leaving a remainder reachable with the
        // larger notes alone. E.g. 1700 with one 1000, 500 and 200 held: units 34, the 200 step
        // gives 1 (v 30), the 500 step 1 (v 20), the 1000 step 1 (v 0).
        for (int d = denoms.length - 1, v = units; d >= 0; d--) {
            need[denoms[d] / 50] = used[d][v];
            v -= used[d][v] * (denoms[d] / 50);
        }
        return need;
    }

    // ==================== СПИСАНИЕ НАЛИЧНЫХ ====================
    public static boolean takeCash(ServerPlayer player, int amountRub) {
        // Считаем наличные
        int totalCash = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                int value = getValue(stack);
                totalCash += value * stack.getCount();
            }
        }

        if (totalCash < amountRub) {
            player.sendSystemMessage(Component.literal("§c✗ Не хватает " + (amountRub - totalCash) + "₽"));
            return false;
        }

        // Same plan-driven removal and rollback as withdrawCash, but the notes are only removed,
        // not credited to any account.
        int remaining = amountRub;
        int[] taken = new int[player.getInventory().getContainerSize()];
        int[] need = planNotes(player, amountRub);
        for (int denom : new int[]{5000, 1000, 500, 200, 100, 50}) {
            for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.isEmpty()) continue;
                if (getValue(stack) == denom && remaining >= denom) {
                    int count = Math.min(need[denom / 50], stack.getCount());
                    if (count > 0) {
                        stack.shrink(count);
                        remaining -= count * denom;
                        taken[i] += count;
                        need[denom / 50] -= count;
                    }
                }
            }
            if (remaining <= 0) break;
        }

        if (remaining > 0) {
            for (int i = 0; i < taken.length; i++) player.getInventory().getItem(i).grow(taken[i]);
            player.sendSystemMessage(Component.literal("§c✗ Ошибка при списании"));
            return false;
        }
        player.sendSystemMessage(Component.literal("§a✓ Списано " + amountRub + "₽"));
        return true;
    }

    public static boolean transferBank(ServerPlayer from, ServerPlayer to, int amountRub) {
        // Hands the whole transfer to BankSystem.transferMoney and returns its result; nothing is
        // marked dirty here.
        return BankSystem.get(from.level()).transferMoney(from.getUUID(), to.getUUID(), amountRub, from);
    }

    public static boolean depositToBank(ServerPlayer player, int amountRub) {
        // Credits the account without removing any items, creating the account if absent.
        BankSystem bank = BankSystem.get(player.level());
        BankAccount account = bank.getOrCreateAccount(player.getUUID());
        account.deposit(amountRub);
        bank.setDirty();
        player.sendSystemMessage(Component.literal("§a✓ На счёт зачислено " + amountRub + "₽"));
        return true;
    }

    public static void giveMoneyItems(ServerPlayer player, int amountRub) {
        // Same greedy payout as withdrawFromBank without touching the bank; a remainder below 50
        // is not given, e.g. 130 yields one 100 note.
        int remaining = amountRub;
        for (int denom : new int[]{5000, 1000, 500, 200, 100, 50}) {
            while (remaining >= denom) {
                ItemStack money = getMoneyStackForValue(denom);
                if (money.isEmpty()) break;
                if (!player.getInventory().add(money)) player.drop(money, false);
                remaining -= denom;
            }
        }
    }
}
