/*
 * Plays each player-facing money feature as console lines of the form "Player /command". Each test
 * checks the chat replies by substring and then the resulting balances, cash and inventory. Every
 * test gets MoneyHost's freshly booted server with Ivan as op. Commands run as Petr therefore show
 * what a non-op is refused, because their effects are then checked to be absent. Some tests go
 * beyond commands: they edit the config file and reload it, set a private scheduler field by
 * reflection, or stop and reboot into the same world folder to check what was saved.
 */
package com.cyravik.russianmoneymod.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.bank.item.BankCardItem;
import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.cyravik.russianmoneymod.core.event.PayDayScheduler;
import com.cyravik.russianmoneymod.items.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;

/** Each money job, played through the booted mod as the console plays it. */
class MoneyJobsTest extends MoneyHost {
    /**
     * Calls the item's own hover-text method directly and returns each line as plain text. Colour
     * codes written into the text stay in the string, which is why expectations such as "§a100%"
     * include them.
     */
    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(null), lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void accountsCardsPayAndTop() {
        has(run("Ivan /createaccount"), "СЧЁТ ОТКРЫТ");
        has(run("Ivan /issuecard"), "Банковская карта выдана");
        // Ivan starts with an empty inventory, so the issued card lands in slot 0.
        ItemStack card = host.player("Ivan").getInventory().getItem(0);
        assertEquals(host.player("Ivan").getUUID(), BankCardItem.getOwner(card));
        run("Ivan /bank givemoney Ivan 5000");
        // Ivan's account goes from 5000 down to 4000 after the transfer, and Petr receives 1000.
        // The "[Petr]" prefix shows the notice reached Petr.
        has(run("Ivan /bank pay Petr 1000"), "[Petr] +1,000₽ на ваш счёт от Ivan");
        has(run("Ivan /bank"), "Баланс: 4,000₽");
        // The top list is ordered by balance, largest first: 4,000 ahead of 1,000.
        has(run("Ivan /bank top"), "1. Ivan — 4,000₽", "2. Petr — 1,000₽");
    }

    @Test
    void adminGiveTakeFreezeAndNonOpRefused() {
        run("Ivan /bank givemoney Petr 500");
        run("Ivan /bank take Petr 200");
        assertEquals(300, balance("Petr"));
        has(run("Ivan /bank freeze Petr 2 долги"), "[Petr]  Ваш банковский счёт ЗАБЛОКИРОВАН на 2 ч.");
        assertTrue(BankSystem.get(host.player("Petr").level()).getAccount(host.player("Petr").getUUID()).isFrozen());
        has(run("Ivan /bank unfreeze Petr"), "разблокировал");
        run("Petr /bank givemoney Petr 100");
        run("Petr /bank take Ivan 1");
        run("Petr /bank freeze Ivan 1 x");
        assertEquals(300, balance("Petr"));
        assertEquals(-1, balance("Ivan"));
    }

    @Test
    void moneyCountsNotesOnHand() {
        // Two 1000 notes plus three 50 notes make 2000 + 150 = 2150, the cash that /money reports.
        host.run("Ivan give 1000_rubliei 2");
        host.run("Ivan give 50_rubliei 3");
        has(run("Ivan /money"), "Наличные: 2150₽");
    }

    @Test
    void payDayPaysPoliceTakesAStarAndBroadcasts() throws Exception {
        // Ivan joins the police and puts a two-star wanted level on Petr. The manual /payday then
        // pays Ivan 500, lowers Petr to one star and announces PAY DAY to everyone.
        run("Ivan /police join Ivan");
        run("Ivan /police su Petr 2 кража");
        String out = run("Ivan /payday");
        has(out, "[Ivan]  Сумма: +500₽", "[Petr]  ⚠ PayDay: ваш уровень розыска понижен до ★", "[Petr] ║        PAY DAY!");
        assertEquals(500, balance("Ivan"));
        run("Ivan /paydaymode normal");
        run("tick");
        // The scheduler pays when the clock hour changes; the hour it last saw is set back one.
        Field lastHour = PayDayScheduler.class.getDeclaredField("lastHour");
        lastHour.setAccessible(true);
        // Sets the stored hour to one before the current hour. For example, at hour 0 it becomes
        // (0 + 23) % 24 = 23. The next tick then sees a change of hour and pays a second time, so
        // Ivan's balance goes from 500 to 1000.
        lastHour.setInt(null, (LocalDateTime.now().getHour() + 23) % 24);
        has(run("tick"), "[Petr] ║        PAY DAY!");
        assertEquals(1000, balance("Ivan"));
    }

    @Test
    void casinoGames() {
        run("Ivan /bank givemoney Ivan 5000");
        run("Ivan /bank givemoney Petr 5000");
        // A 10 bet is below the minimum of 50, so it is refused and the balance stays at 5000.
        has(run("Ivan /coinflip 10 1"), "Ставка должна быть от 50 до 1000000₽");
        assertEquals(5000, balance("Ivan"));
        has(run("Ivan /coinflip 100 1"), "Ставка 100₽ принята", "Выпало:");
        // Each bet is more than the house has taken so far, so the house alone could not pay the win.
        run("Ivan /bank givemoney Ivan 1000000");
        long bet = 100, before;
        // Bets go 200, 400, 800 and so on until a win. "before" is read ahead of each bet, so a
        // win must leave exactly before + bet.
        do { before = balance("Ivan"); bet *= 2; } while (!run("Ivan /coinflip " + bet + " 1").contains("Вы выиграли!"));
        assertEquals(before + bet, balance("Ivan"));
        // A challenge between two players only moves money between them, so the sum of the two
        // balances must be unchanged after the duel.
        long sum = balance("Ivan") + balance("Petr");
        has(run("Ivan /coinflipp Petr 100 1"), "[Petr] /coinaccept - принять");
        run("tick");
        has(run("Petr /coinaccept"), "Вы выиграли 200₽!");
        assertEquals(sum, balance("Ivan") + balance("Petr"));
        run("Ivan /coinflipp Petr 100 2");
        has(run("Petr /coindeny"), "[Ivan] Игрок Petr отказался от вызова");
        has(run("Ivan /dice 100 7"), "на число 7 принята", "Выпало:");
        sum = balance("Ivan") + balance("Petr");
        // A dice duel keeps the two players' total the same both when accepted and when denied.
        run("Ivan /diceduel Petr 100");
        has(run("Petr /diceaccept"), "Ваш бросок:");
        assertEquals(sum, balance("Ivan") + balance("Petr"));
        run("Ivan /diceduel Petr 100");
        has(run("Petr /dicedeny"), "отказался от дуэли");
        assertEquals(sum, balance("Ivan") + balance("Petr"));
    }

    @Test
    void plotsCreateBuySellDelete() {
        has(run("Ivan /plotcreate dom 1500"), "Участок создан!");
        // Petr is not an op, so his plot "x" is never made. The final /plotbuy x confirms this by
        // finding no plot.
        run("Petr /plotcreate x 10");
        host.run("Petr give 1000_rubliei 1");
        host.run("Petr give 500_rubliei 1");
        has(run("Petr /plotbuy dom"), "Участок 'dom' куплен!");
        // The 1500 price is paid from exactly one 1000 note and one 500 note, which leaves no
        // cash.
        assertEquals(0, cash("Petr"));
        // Selling credits half the 1500 price, 750, to the bank. Petr never ran /createaccount,
        // yet his balance then reads 750 rather than -1.
        has(run("Petr /plotsell dom"), "На счёт зачислено 750₽");
        assertEquals(750, balance("Petr"));
        has(run("Ivan /plotdel dom"), "Участок удалён");
        has(run("Petr /plotbuy dom"), "Участок не найден!");
        has(run("Petr /plotbuy x"), "Участок не найден!");
    }

    @Test
    void factionsManagedByOpsJoinedByPlayers() {
        has(run("Ivan /faction create mvd 300"), "ФРАКЦИЯ СОЗДАНА!");
        has(run("Ivan /faction invite Petr mvd"), "[Petr]  /f join mvd - принять");
        has(run("Petr /f join mvd"), "ВЫ ВСТУПИЛИ ВО ФРАКЦИЮ");
        has(run("Petr /f my"), "Название: mvd");
        run("Ivan /faction setsalary mvd 400");
        // The salary shown is the value from setsalary (400), not the 300 given at creation.
        has(run("Ivan /faction info mvd"), "Зарплата: 400₽", "1. Petr");
        has(run("Ivan /faction list"), "1. mvd");
        // Paying salaries gives Petr, the faction's one member, 400.
        has(run("Ivan /faction paysalaries"), "Выплачено зарплат 1 игрокам");
        assertEquals(400, balance("Petr"));
        has(run("Ivan /faction kick Petr mvd"), "[Petr]  Вас исключили из mvd");
        has(run("Petr /f my"), "Вы не состоите во фракции");
        run("Ivan /faction invite Petr mvd");
        run("Petr /f join mvd");
        // Petr rejoins on a fresh invite so that leaving can be checked separately from being
        // kicked.
        has(run("Petr /f leave"), "Вы покинули mvd");
        // Petr is not an op, so this delete is refused. Ivan's delete succeeding right after
        // proves the faction still existed.
        run("Petr /faction delete mvd");
        has(run("Ivan /faction delete mvd"), "Фракция удалена");
        has(run("Ivan /faction list"), "нет фракций");
    }

    @Test
    void taxInspectorsFreezeAndAreKeptAcrossRestart() {
        run("Petr /createaccount");
        run("Ivan /createaccount");
        run("Ivan /givetax Ivan");
        // Ivan made himself a tax inspector, so his tax freeze works. It blocks Petr's account for
        // two hours and records who froze it and why.
        has(run("Ivan /taxfreeze Petr уклонение"), "[Petr]  Ваш банковский счёт ЗАБЛОКИРОВАН на 2 часа");
        has(run("Petr /bank"), "Кем: НАЛОГОВАЯ", "Причина: уклонение");
        has(run("Ivan /taxunfreeze Petr"), "ФНС разблокировала");
        // Petr is not yet an inspector, so this freeze is refused.
        run("Petr /taxfreeze Ivan x");
        run("Ivan /givetax Petr");
        host.stop();
        // Reboots into the same world folder the way boot() does. The inspector list after the
        // restart can then only come from saved data.
        host = Host.boot(dir.resolve("world"));
        host.join("Ivan");
        host.join("Petr");
        host.run("op Ivan");
        has(run("Ivan /taxlist"), "• Ivan", "• Petr");
        has(run("Ivan /removetax Petr"), "удалён из налоговой");
        // Petr was removed from the inspectors, so his freeze leaves Ivan's account unblocked.
        run("Petr /taxfreeze Ivan x");
        assertFalse(run("Ivan /bank").contains("ЗАБЛОКИРОВАН"));
    }

    @Test
    void bankCardShowsOwnersBalanceAndTooltip() {
        run("Ivan /createaccount");
        run("Ivan /issuecard");
        run("Ivan /bank givemoney Ivan 3000");
        host.run("Ivan hold bank_card");
        host.run("tick 1"); // the server numbers the card in its inventory tick
        // Using the card shows its owner's balance once the server has numbered it.
        has(run("Ivan use"), "=== Банковская карта ===", "Баланс: 3000₽");
        ItemStack ivansCard = host.player("Ivan").getInventory().getSelected();
        // The copy carries Ivan's owner data, so Petr is refused for holding someone else's card.
        host.player("Petr").getInventory().setItem(0, ivansCard.copy());
        has(run("Petr use"), "Эта карта принадлежит другому!");
        // A fresh card made without data counts as damaged, not as a card with no owner.
        host.player("Petr").getInventory().setItem(0, new ItemStack(ModItems.BANK_CARD.get()));
        has(run("Petr use"), "Карта повреждена.");
        String tip = String.join("\n", tooltip(ivansCard));
        has(tip, "КАРТА АКТИВИРОВАНА", BankCardItem.getCardNumber(ivansCard),
                "Владелец: §aID: " + host.player("Ivan").getUUID().toString().substring(0, 8));
        has(String.join("\n", tooltip(new ItemStack(ModItems.BANK_CARD.get()))), "НЕАКТИВНАЯ КАРТА");
    }

    @Test
    void atmDepositsWithdrawsRefusesFrozenAndReturnsCard() {
        run("Ivan /createaccount");
        run("Ivan /issuecard");
        run("Ivan /bank givemoney Ivan 3000");
        host.run("Ivan give 1000_rubliei 2");
        // Places an ATM block at 0 64 0 and opens it. Until the card is clicked in slot 28, the
        // note buttons are shown as inactive.
        host.run("setblock 0 64 0 atm");
        run("Ivan useblock 0 64 0");
        has(run("Ivan screen"), "== Банкомат ==", "[1000₽ (inactive)]");
        run("Ivan click slot 28");
        has(run("Ivan screen"), "Баланс: 3000₽", "[1000₽]");
        run("Ivan click 1000₽");
        // Depositing 1000 takes Ivan's balance from 3000 to 4000. Withdrawing 500 then leaves 3500
        // in the bank. Cash goes from 2000 to 1000 and back up to 1500.
        has(run("Ivan click +"), "Внесено 1000₽ на счёт");
        run("Ivan click 500₽");
        has(run("Ivan click -"), "Снято 500₽");
        has(run("Ivan screen"), "Баланс: 3500₽");
        assertEquals(3500, balance("Ivan"));
        assertEquals(1500, cash("Ivan"));
        // A balance beyond a short (the size a data slot is synced in) is still shown whole.
        run("Ivan /bank givemoney Ivan 36500");
        // 3500 + 36500 = 40000, and a further 1000 deposit makes 41000. That is well past 32767,
        // the largest short.
        run("Ivan click 1000₽");
        run("Ivan click +");
        has(run("Ivan screen"), "Баланс: 41000₽");
        run("Ivan /bank freeze Ivan 1 проверка");
        // A frozen account refuses the deposit and shows the freeze reason, so the balance stays
        // at 41000.
        has(run("Ivan click +"), "Ваш счёт заблокирован!", "Причина: проверка");
        assertEquals(41000, balance("Ivan"));
        run("Ivan close");
        assertNull(host.player("Ivan").containerMenu);
        // Closing the ATM leaves no menu open, and Ivan holds exactly one card again.
        assertEquals(1, count("Ivan", ModItems.BANK_CARD.get()));
    }

    @Test
    void walletScreenShowsRublesOnHand() {
        host.run("Ivan give 1000_rubliei 3");
        host.run("Ivan give 50_rubliei 1");
        host.run("Ivan hold wallet");
        run("Ivan use");
        // The wallet shows the notes carried: three 1000 notes plus one 50 note make 3050.
        has(run("Ivan screen"), "== Кошелёк ==", "Баланс: 3050₽");
    }

    @Test
    void lotteryTicketsRollPayNotesAndAreUsedUp() throws Exception {
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        // Sets the lose chance and every numbered win chance to 0. The $1 in the replacement keeps
        // each key's own name. After the reload, each ticket's tooltip reads 100% and using it
        // pays that ticket's top prize.
        Files.writeString(file, Files.readString(file)
                .replaceAll("lose_chance = [0-9.]+", "lose_chance = 0.0")
                .replaceAll("(win\\d_chance) = [0-9.]+", "$1 = 0.0"));
        host.reloadConfigs();
        int[] top = {100, 1000, 10000, 100000};
        String[] rarities = {"common", "rare", "epic", "legendary"};
        int expected = 0;
        for (int i = 0; i < 4; i++) {
            host.run("Ivan hold lottery_ticket_" + rarities[i]);
            // The held stack is used up, so a copy is taken first to keep the item type for the
            // count check.
            ItemStack ticket = host.player("Ivan").getInventory().getSelected().copy();
            has(String.join("\n", tooltip(ticket)), "Шанс выигрыша: §a100%", "Макс. выигрыш: §6" + top[i] + "₽");
            has(run("Ivan use"), "+" + top[i] + "₽");
            expected += top[i];
            // Cash grows by each rarity's top prize: 100, 1100, 11100 and finally 111100.
            assertEquals(expected, cash("Ivan"));
            assertEquals(0, count("Ivan", ticket.getItem()));
        }
        // With the lose chance at 1.0 a ticket loses, and the cash stays at 111100.
        Files.writeString(file, Files.readString(file).replace("lose_chance = 0.0", "lose_chance = 1.0"));
        host.reloadConfigs();
        host.run("Ivan hold lottery_ticket_rare");
        has(run("Ivan use"), "Проигрыш...");
        assertEquals(expected, cash("Ivan"));
    }

    @Test
    void rmconfigShowsAndRmreloadRefreshesPoliceValues() throws Exception {
        has(run("Ivan /rmconfig"), "Базовая зарплата: 1000₽", "1★: 20 мин");
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        Files.writeString(file, Files.readString(file).replace("base_salary = 1000", "base_salary = 1234"));
        // Zeroing the static value means the 1234 shown afterwards can only come from /rmreload
        // reading the edited file.
        ConfigManager.BASE_SALARY = 0;
        // The reload notice is sent to Petr as well as Ivan.
        has(run("Ivan /rmreload"), "[Petr] ✓ Конфиги мода перезагружены!", "Конфиги успешно перезагружены");
        has(run("Ivan /rmconfig"), "Базовая зарплата: 1234₽");
        has(run("Petr /rmconfig"), "[Petr]");
        // Petr is not an op, so he gets only a reply line, not the config listing.
        assertFalse(run("Petr /rmconfig").contains("КОНФИГИ"));
    }

    @Test
    void loginListsTransfersReceivedWhileAway() {
        run("Ivan /bank givemoney Ivan 3000");
        run("Ivan /bank pay Petr 1000");
        run("Ivan /bank pay Petr 250");
        run("leave Petr");
        host.join("Petr");
        // After Petr rejoins, the login summary lists both transfers from Ivan and their total,
        // 1000 + 250 = 1250. That total equals his current balance.
        has(String.join("\n", host.lastOutput()), "ПЕРЕВОДЫ ПОКА ВАС НЕ БЫЛО", "+1,000₽ от Ivan", "+250₽ от Ivan",
                "Всего получено: 1,250₽", "Текущий баланс: 1,250₽");
        run("leave Petr");
        host.join("Petr");
        // On a second rejoin the list is gone, so the transfers are reported only once.
        assertFalse(String.join("\n", host.lastOutput()).contains("ПЕРЕВОДЫ"));
    }

    @Test
    void creativeTabHoldsTheModsItems() {
        // Reads the items in the mod's creative tab by its registry id and checks that each listed
        // item is among them.
        List<Item> items = host.creativeTab("russianmoneymod:russian_money_tab").stream().map(ItemStack::getItem).toList();
        for (Item item : List.of(ModItems.RUBLE_50.get(), ModItems.RUBLE_5000.get(), ModItems.BANK_CARD.get(),
                ModItems.WALLET.get(), ModItems.DOSHIRAKC.get(), ModItems.LOTTERY_TICKET_LEGENDARY.get(),
                ModBlocks.ATM.get().asItem())) {
            assertTrue(items.contains(item), item.toString());
        }
    }

    @Test
    void doshirakIsEatenWhenHungry() {
        ServerPlayer ivan = host.player("Ivan");
        host.run("Ivan hold doshirakc");
        run("Ivan use");
        // At full food the use does nothing, so one doshirak stays in hand.
        assertEquals(1, ivan.getInventory().getSelected().getCount());
        ivan.getFoodData().setFoodLevel(10);
        run("Ivan use");
        // At food level 10, eating raises it to 16 (+6) and uses up the item.
        assertEquals(16, ivan.getFoodData().getFoodLevel());
        assertTrue(ivan.getInventory().getSelected().isEmpty());
    }
}
