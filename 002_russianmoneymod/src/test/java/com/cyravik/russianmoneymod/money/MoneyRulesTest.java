/*
 * Checks the guard rules behind the money commands. Some checks go through console commands.
 * Others call BankAccount, BankSystem and EconomyUtils directly on the booted server's players.
 * Each test sets up a state that should be refused, then checks both the refusal message and that
 * balances, notes or membership stayed as they were. The rules cover transfers, freezes, paying
 * and taking cash in notes, bet limits read from the config file, faction invites, and plot and
 * card ownership.
 */
package com.cyravik.russianmoneymod.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.items.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules the money jobs rest on: transfers, freezes, cash in notes, bets, invites, ownership. */
class MoneyRulesTest extends MoneyHost {
    @Test
    void transferChecksSenderThenRefundsWhenRecipientRefuses() {
        run("Ivan /bank givemoney Ivan 1000");
        run("Petr /createaccount");
        // The sender is checked first. A transfer to oneself is refused, and so is any amount
        // above the balance.
        has(run("Ivan /bank pay Ivan 10"), "Нельзя перевести деньги самому себе!");
        has(run("Ivan /bank pay Petr 5000"), "Недостаточно средств! Баланс: 1,000₽");
        run("Ivan /bank freeze Petr 1 x");
        // Petr's account is frozen, so the transfer fails and Ivan keeps the full 1000. Petr stays
        // at 0.
        has(run("Ivan /bank pay Petr 300"), "Перевод не выполнен: счёт получателя недоступен");
        assertEquals(1000, balance("Ivan"));
        assertEquals(0, balance("Petr"));
        has(run("Petr /bank pay Ivan 1"), "Ваш счёт заблокирован!");
        host.join("Olga");
        // Olga has no account, so she cannot send. A transfer to her still works, and afterwards
        // her balance reads 100.
        has(run("Olga /bank pay Ivan 1"), "У вас нет банковского счета!");
        run("Ivan /bank pay Olga 100");
        assertEquals(100, balance("Olga"));
        // A zero amount is refused by the transfer call itself.
        assertFalse(bank().transferMoney(host.player("Ivan").getUUID(), host.player("Olga").getUUID(), 0));
    }

    @Test
    void frozenAccountRefusesMoneyUntilTheFreezeRunsOut() {
        BankAccount account = new BankAccount(UUID.randomUUID());
        account.deposit(500);
        // A one-hour freeze blocks both deposit and withdrawal, leaving the balance at 500.
        account.freeze("admin", 1, "долг");
        assertFalse(account.deposit(100));
        assertFalse(account.withdraw(100));
        assertEquals(500, account.getBalance());
        has(account.getFrozenInfo(), "Кем: §7admin", "Причина: §7долг", "Осталось: §c");
        // Freezing with a duration of 0 leaves the account unfrozen with no freeze info, so
        // withdrawals work again.
        account.freeze("admin", 0, "истёк");
        assertFalse(account.isFrozen());
        assertNull(account.getFrozenInfo());
        assertTrue(account.withdraw(100));

        run("Ivan /bank givemoney Petr 500");
        run("Ivan /bank freeze Petr 1 x");
        // While frozen, an admin take is refused. After unfreezing, taking 600 from 500 fails and
        // the balance stays at 500.
        has(run("Ivan /bank take Petr 100"), "Счёт игрока заблокирован, списание невозможно");
        run("Ivan /bank unfreeze Petr");
        has(run("Ivan /bank take Petr 600"), "Недостаточно средств! Баланс игрока: 500₽");
        assertEquals(500, balance("Petr"));
    }

    @Test
    void cashIsTakenAndPaidInNotesLargestFirst() {
        ServerPlayer ivan = host.player("Ivan");
        // Gives Ivan two each of the 1000, 500, 200 and 100 notes, 3600 in all.
        for (Item note : new Item[]{ModItems.RUBLE_1000.get(), ModItems.RUBLE_500.get(), ModItems.RUBLE_200.get(), ModItems.RUBLE_100.get()}) {
            ivan.getInventory().add(new ItemStack(note, 2));
        }
        // Asking for more than is carried takes nothing.
        assertFalse(EconomyUtils.takeCash(ivan, 10000));
        assertEquals(2, count("Ivan", ModItems.RUBLE_1000.get()));
        // 1700 is taken largest-first as 1000 + 500 + 200. That leaves one 1000, one 500, one 200
        // and both 100s.
        assertTrue(EconomyUtils.takeCash(ivan, 1700));
        assertEquals(1, count("Ivan", ModItems.RUBLE_1000.get()));
        assertEquals(1, count("Ivan", ModItems.RUBLE_500.get()));
        assertEquals(1, count("Ivan", ModItems.RUBLE_200.get()));
        assertEquals(2, count("Ivan", ModItems.RUBLE_100.get()));

        // Moves 1500 of cash into the bank, using the remaining 1000 and 500 notes.
        assertTrue(EconomyUtils.withdrawCash(ivan, 1500));
        assertEquals(1500, balance("Ivan"));
        assertEquals(0, count("Ivan", ModItems.RUBLE_1000.get()) + count("Ivan", ModItems.RUBLE_500.get()));
        assertFalse(EconomyUtils.withdrawFromBank(ivan, 2000));
        // Withdrawing 2000 from a balance of 1500 fails. Withdrawing 750 is paid out as 500 + 200
        // + 50, leaving 750 in the bank.
        assertTrue(EconomyUtils.withdrawFromBank(ivan, 750));
        assertEquals(750, balance("Ivan"));
        assertEquals(1, count("Ivan", ModItems.RUBLE_500.get()));
        assertEquals(2, count("Ivan", ModItems.RUBLE_200.get()));
        assertEquals(1, count("Ivan", ModItems.RUBLE_50.get()));
        // 100 of a 200 and a 50 can't be made without change: both notes stay.
        ivan.getInventory().clearContent();
        ivan.getInventory().add(new ItemStack(ModItems.RUBLE_200.get()));
        ivan.getInventory().add(new ItemStack(ModItems.RUBLE_50.get()));
        assertFalse(EconomyUtils.takeCash(ivan, 100));
        // A failed withdrawal into the bank also leaves the balance at 750.
        assertFalse(EconomyUtils.withdrawCash(ivan, 100));
        assertEquals(250, cash("Ivan"));
        assertEquals(750, balance("Ivan"));
        // 600 of a 500 and three 200s is paid with the three 200s.
        ivan.getInventory().clearContent();
        ivan.getInventory().add(new ItemStack(ModItems.RUBLE_500.get()));
        ivan.getInventory().add(new ItemStack(ModItems.RUBLE_200.get(), 3));
        // Taking the 500 first would leave 100, which no 200 can make exactly.
        assertTrue(EconomyUtils.takeCash(ivan, 600));
        assertEquals(500, cash("Ivan"));
    }

    @Test
    void betsOutsideTheConfiguredBoundsOrWithCasinoOffAreRefused() throws Exception {
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        // Sets the bet limits to 70 and 200 in the config file. The next bets are already held to
        // these bounds.
        Files.writeString(file, Files.readString(file).replace("min_bet = 50", "min_bet = 70")
                .replace("max_bet = 1000000", "max_bet = 200"));
        run("Ivan /bank givemoney Ivan 1000");
        // 69 is below the minimum and 201 is above the maximum, for each game. None of these
        // refusals touches Ivan's 1000.
        has(run("Ivan /dice 69 7"), "Ставка должна быть от 70 до 200₽.");
        has(run("Ivan /coinflipp Petr 201 1"), "Ставка должна быть от 70 до 200₽.");
        has(run("Ivan /diceduel Petr 201"), "Ставка должна быть от 70 до 200₽.");
        assertEquals(1000, balance("Ivan"));
        has(run("Ivan /coinflip 70 1"), "Ставка 70₽ принята!");
        // Petr has no money, so even a bet within the limits is refused.
        has(run("Petr /coinflip 70 1"), "Недостаточно средств на счету!");
        Files.writeString(file, Files.readString(file).replace("enabled = true", "enabled = false"));
        // Turning "enabled" off makes the casino refuse every bet.
        has(run("Ivan /coinflip 100 1"), "Казино временно отключено.");
    }

    @Test
    void invitesAreNeededAndUsedUp() {
        run("Ivan /faction create mvd 100");
        run("Ivan /faction create fsb 200");
        has(run("Ivan /faction invite Petr nope"), "Фракция не найдена!");
        has(run("Petr /f join mvd"), "У вас нет приглашения в эту фракцию!");
        // Kicking a player who is not a member is refused.
        has(run("Ivan /faction kick Petr mvd"), "Игрок не состоит во фракции!");
        run("Ivan /faction invite Petr mvd");
        run("Petr /f join mvd");
        run("Petr /f leave");
        // Joining used up the invite, so after leaving Petr needs a new one.
        has(run("Petr /f join mvd"), "У вас нет приглашения в эту фракцию!");
        run("Ivan /faction invite Petr mvd");
        run("Ivan /faction invite Petr fsb");
        run("Petr /f join mvd");
        run("Petr /f join fsb");
        // With invites to both factions, joining fsb moves Petr out of mvd, leaving mvd with 0
        // members.
        has(run("Ivan /faction info mvd"), "Участников: 0");
        has(run("Petr /f my"), "Название: fsb");
    }

    @Test
    void onlyOwnersSellPlotsAndUseTheirCardsAtTheAtm() {
        run("Ivan /plotcreate dom 100");
        host.player("Petr").getInventory().add(new ItemStack(ModItems.RUBLE_100.get()));
        run("Petr /plotbuy dom");
        host.player("Ivan").getInventory().add(new ItemStack(ModItems.RUBLE_100.get()));
        // Petr bought the plot with his one 100 note. Ivan then cannot buy it again or sell it,
        // because he is not the owner.
        has(run("Ivan /plotbuy dom"), "Этот участок уже куплен!");
        has(run("Ivan /plotsell dom"), "Вы не владелец этого участка!");

        run("Ivan /createaccount");
        run("Ivan /issuecard");
        ItemStack ivansCard = host.player("Ivan").getInventory().items.stream()
                .filter(s -> s.is(ModItems.BANK_CARD.get())).findFirst().orElseThrow();
        host.player("Petr").getInventory().setItem(0, ivansCard.copy());
        host.player("Petr").getInventory().setItem(1, new ItemStack(ModItems.RUBLE_100.get()));
        host.run("setblock 0 64 0 atm");
        run("Petr useblock 0 64 0");
        run("Petr click slot 28");
        run("Petr click 100₽");
        // Depositing onto a copy of Ivan's card is refused. Ivan's balance stays at 0 and Petr
        // keeps his 100 note.
        has(run("Petr click +"), "Вы не можете вносить деньги на чужую карту!");
        assertEquals(0, balance("Ivan"));
        assertEquals(1, count("Petr", ModItems.RUBLE_100.get()));
    }
}
