/*
 * Runs chat-command gambling games for server players against the house and against each other,
 * settling every bet through BankSystem. Each game first checks the config switch and the
 * inclusive bet range, then moves stakes from players into the CASINO_BANK account before any
 * random draw. Head-to-head games take two steps: a challenge is stored in a static map keyed by
 * the target's id and a 30-second expiry is scheduled, and a later accept or deny call removes it.
 * Accept then collects both stakes and pays the winner from the house account. The expiry removal
 * is handed to the server thread through server.tell, not run on the timer thread that waits out
 * the 30 seconds.
 */
package com.cyravik.russianmoneymod.casino.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stakes go into one house account, CASINO_BANK, so a lost bet stays there. Duels pay the winner
 * out of the two stakes held there; a game against the house credits its winnings to the player
 * directly, since the house may hold less than it owes (a fresh world starts it at 0).
 */
public class CasinoSystem {
    /**
     * Fixed account id for the house; every stake is transferred here, and every duel payout and
     * refund is drawn from here.
     */
    private static final UUID CASINO_BANK = UUID.fromString("00000000-0000-0000-0000-000000000000");
    /**
     * Pending coin-flip challenges keyed by the target's id, so a target holds at most one; a new
     * challenge to the same target overwrites the older one, whose expiry then finds a different
     * object and does nothing.
     */
    private static final Map<UUID, CoinFlipChallenge> activeChallenges = new HashMap<>();
    /**
     * Pending dice-duel challenges, kept apart and keyed the same way, so one player can have one
     * coin-flip and one dice-duel challenge pending at once.
     */
    private static final Map<UUID, DiceDuelChallenge> activeDiceDuels = new HashMap<>();
    /**
     * Shared executor that hands each task to a background thread only after 30 seconds; both
     * expiry schedulers use it only to post work back to the server.
     */
    private static final Executor CHALLENGE_TIMEOUT = CompletableFuture.delayedExecutor(30, TimeUnit.SECONDS);

    /**
     * Read from the config on every call, so turning the casino off takes effect at once,
     * including for challenges already waiting to be accepted.
     */
    private static boolean isCasinoEnabled() {
        return ServerConfig.COMMON.casino.enabled.get();
    }

    /**
     * Both bounds are inclusive: with a range of 10 to 1000, bets of 10 and 1000 pass and 9 or
     * 1001 are refused.
     */
    private static boolean isBetValid(int betRub) {
        return betRub >= ServerConfig.COMMON.casino.minBet.get()
                && betRub <= ServerConfig.COMMON.casino.maxBet.get();
    }

    // ============ СИНГЛПЛЕЕР (против бота) ============

    public static void coinFlip(ServerPlayer player, int betRub, int choice) {
        // Solo coin flip: all validation happens before any money moves, so a refused bet costs
        // nothing.
        if (!isCasinoEnabled()) { player.sendSystemMessage(Component.literal("§cКазино временно отключено.")); return; }
        if (!isBetValid(betRub)) { player.sendSystemMessage(Component.literal("§cСтавка должна быть от " + ServerConfig.COMMON.casino.minBet.get() + " до " + ServerConfig.COMMON.casino.maxBet.get() + "₽.")); return; }
        if (choice != 1 && choice != 2) { player.sendSystemMessage(Component.literal("§cВыберите 1 (орёл) или 2 (решка)")); return; }

        BankSystem bank = BankSystem.get(player.level());
        // The stake is moved to the house first; if the transfer fails, which the message treats
        // as insufficient funds, the game stops with no draw.
        if (!bank.transferMoney(player.getUUID(), CASINO_BANK, betRub)) {
            player.sendSystemMessage(Component.literal("§cНедостаточно средств на счету!"));
            return;
        }
        player.sendSystemMessage(Component.literal("§6🎯 Ставка " + betRub + "₽ принята! Монета подбрасывается..."));

        if (!player.isAlive()) {
            // Без возврата – ставка теряется
            return;
        }

        // Math.random() returns values in [0, 1), so the test below 0.5 gives heads and tails
        // equal odds; heads maps to choice 1 and tails to 2.
        boolean isHeads = Math.random() < 0.5;
        int result = isHeads ? 1 : 2;
        String resultText = isHeads ? "орёл" : "решка";
        player.sendSystemMessage(Component.literal("§fВыпало: §6" + resultText));

        if (choice == result) {
            // A winning bet of 100 deposits 200 on top of the 100 already moved to the house, so
            // the player ends up 100 ahead and the house keeps the stake.
            int winRub = betRub * 2;
            payWin(bank, player.getUUID(), winRub);
            player.sendSystemMessage(Component.literal("§a🎉 Вы выиграли! +" + winRub + "₽"));
        } else {
            player.sendSystemMessage(Component.literal("§cВы проиграли " + betRub + "₽"));
        }
    }

    /**
     * Credits the player straight through the account object, with no debit from CASINO_BANK, then
     * calls setDirty on the bank because the change did not go through a bank transfer.
     */
    private static void payWin(BankSystem bank, UUID playerId, int amountRub) {
        bank.getOrCreateAccount(playerId).deposit(amountRub);
        bank.setDirty();
    }

    // ============ PvP: Орёл или решка ============

    public static class CoinFlipChallenge {
        /**
         * Ids rather than player objects are stored, so accept and the expiry look the players up
         * again and cope with either having logged out.
         */
        UUID challenger, target;
        int betRub, choice;
        long timestamp;
    }

    /**
     * Records a challenge without moving money; stakes are only collected on accept, so either
     * balance may change in between. The challenger's choice is stored as given and the target
     * implicitly takes the other side.
     */
    public static void coinFlipChallenge(ServerPlayer challenger, ServerPlayer target, int betRub, int choice) {
        if (!isCasinoEnabled()) { challenger.sendSystemMessage(Component.literal("§cКазино временно отключено.")); return; }
        if (!isBetValid(betRub)) { challenger.sendSystemMessage(Component.literal("§cСтавка должна быть от " + ServerConfig.COMMON.casino.minBet.get() + " до " + ServerConfig.COMMON.casino.maxBet.get() + "₽.")); return; }
        if (challenger.equals(target)) { challenger.sendSystemMessage(Component.literal("§cНельзя играть против себя!")); return; }

        CoinFlipChallenge ch = new CoinFlipChallenge();
        ch.challenger = challenger.getUUID();
        ch.target = target.getUUID();
        ch.betRub = betRub;
        ch.choice = choice;
        ch.timestamp = System.currentTimeMillis();
        // Overwrites any coin-flip challenge already pending for this target.
        activeChallenges.put(target.getUUID(), ch);

        challenger.sendSystemMessage(Component.literal("§6Вызов отправлен игроку " + target.getName().getString() + " на " + betRub + "₽"));
        target.sendSystemMessage(Component.literal("§6" + challenger.getName().getString() +
                " вызывает вас на орёл/решку!\n§eСтавка: " + betRub + "₽ | Его выбор: " +
                (choice == 1 ? "орёл" : "решка") + "\n§a/coinaccept - принять   §c/coindeny - отказать"));
        // Must run after the put, because the scheduler captures the map's current entry as the
        // one it may expire.
        scheduleCancel(ch.target);
    }

    public static void acceptCoinFlip(ServerPlayer player) {
        // Removing up front means this call consumes the challenge whatever happens next: a
        // missing challenger, a disabled casino or a failed debit all end it without retry.
        CoinFlipChallenge ch = activeChallenges.remove(player.getUUID());
        if (ch == null) { player.sendSystemMessage(Component.literal("§cУ вас нет активных вызовов!")); return; }
        ServerPlayer challenger = player.server.getPlayerList().getPlayer(ch.challenger);
        if (challenger == null) { player.sendSystemMessage(Component.literal("§cИгрок вышел из игры")); return; }

        // Checked again here because the config may have been switched off during the wait of up
        // to 30 seconds.
        if (!isCasinoEnabled()) {
            player.sendSystemMessage(Component.literal("§cКазино отключено. Вызов отменён."));
            challenger.sendSystemMessage(Component.literal("§cКазино отключено."));
            return;
        }

        BankSystem bank = BankSystem.get(player.level());
        // The challenger's stake is taken first; if that fails nothing has moved, so nothing needs
        // undoing.
        if (!bank.transferMoney(ch.challenger, CASINO_BANK, ch.betRub)) {
            player.sendSystemMessage(Component.literal("§cОшибка списания денег!"));
            return;
        }
        // If the target cannot pay, sending the challenger's stake back leaves both balances as
        // they were before accept.
        if (!bank.transferMoney(ch.target, CASINO_BANK, ch.betRub)) {
            // Возврат уже списанной ставки вызвавшего
            bank.transferMoney(CASINO_BANK, ch.challenger, ch.betRub);
            player.sendSystemMessage(Component.literal("§cОшибка списания денег!"));
            return;
        }
        challenger.sendSystemMessage(Component.literal("§6Игрок принял вызов!"));
        player.sendSystemMessage(Component.literal("§6Вы приняли вызов!"));

        if (!challenger.isAlive() || !player.isAlive()) {
            // Без возврата – ставки теряются
            return;
        }

        boolean isHeads = Math.random() < 0.5;
        int result = isHeads ? 1 : 2;
        String resultText = isHeads ? "орёл" : "решка";
        challenger.sendSystemMessage(Component.literal("§fВыпало: §6" + resultText));
        player.sendSystemMessage(Component.literal("§fВыпало: §6" + resultText));

        // Only the challenger picked a side: a match pays the challenger, and any other result
        // pays the target. With stakes of 100 each, the house holds 200 and the winner receives
        // all 200, so the winner nets 100 and the loser loses 100.
        if (ch.choice == result) {
            bank.transferMoney(CASINO_BANK, ch.challenger, ch.betRub * 2);
            challenger.sendSystemMessage(Component.literal("§a🎉 Вы выиграли " + ch.betRub * 2 + "₽!"));
            player.sendSystemMessage(Component.literal("§cВы проиграли " + ch.betRub + "₽"));
        } else {
            bank.transferMoney(CASINO_BANK, ch.target, ch.betRub * 2);
            player.sendSystemMessage(Component.literal("§a🎉 Вы выиграли " + ch.betRub * 2 + "₽!"));
            challenger.sendSystemMessage(Component.literal("§cВы проиграли " + ch.betRub + "₽"));
        }
    }

    public static void denyCoinFlip(ServerPlayer player) {
        // Denying removes the challenge and moves no money, since no stake is taken before accept;
        // the challenger is told only if still online.
        CoinFlipChallenge ch = activeChallenges.remove(player.getUUID());
        if (ch == null) { player.sendSystemMessage(Component.literal("§cУ вас нет активных вызовов!")); return; }
        ServerPlayer challenger = player.server.getPlayerList().getPlayer(ch.challenger);
        if (challenger != null) {
            challenger.sendSystemMessage(Component.literal("§7Игрок " + player.getName().getString() + " отказался от вызова"));
        }
        player.sendSystemMessage(Component.literal("§7Вы отказались от вызова"));
    }

    // ============ ИГРА В КОСТИ ПРОТИВ БОТА ============

    public static void diceRoll(ServerPlayer player, int betRub, int targetNumber) {
        if (!isCasinoEnabled()) { player.sendSystemMessage(Component.literal("§cКазино временно отключено.")); return; }
        if (!isBetValid(betRub)) { player.sendSystemMessage(Component.literal("§cСтавка должна быть от " + ServerConfig.COMMON.casino.minBet.get() + " до " + ServerConfig.COMMON.casino.maxBet.get() + "₽.")); return; }
        // The sum of two six-sided dice can only be 2 to 12, so any target outside that range
        // could never win.
        if (targetNumber < 2 || targetNumber > 12) { player.sendSystemMessage(Component.literal("§cЧисло должно быть от 2 до 12!")); return; }

        BankSystem bank = BankSystem.get(player.level());
        if (!bank.transferMoney(player.getUUID(), CASINO_BANK, betRub)) {
            player.sendSystemMessage(Component.literal("§cНедостаточно средств на счету!"));
            return;
        }
        player.sendSystemMessage(Component.literal("§6🎯 Ставка " + betRub + "₽ на число " + targetNumber + " принята! Кости бросаются..."));

        if (!player.isAlive()) {
            // Без возврата – ставка теряется
            return;
        }

        // Each die is (int)(random * 6) + 1, which is 1 to 6 because random stays below 1.
        int dice1 = (int)(Math.random() * 6) + 1;
        int dice2 = (int)(Math.random() * 6) + 1;
        int total = dice1 + dice2;
        player.sendSystemMessage(Component.literal("§fВыпало: §6" + dice1 + "§f + §6" + dice2 + "§f = §e" + total));

        // An exact hit pays six times the bet: a bet of 100 deposits 600, netting 500 after the
        // stake. The hit is tested first, so a target of 7 rolled as 7 counts as a jackpot, not a
        // draw.
        if (total == targetNumber) {
            int winRub = betRub * 6;
            payWin(bank, player.getUUID(), winRub);
            player.sendSystemMessage(Component.literal("§a🎉 Джекпот! +" + winRub + "₽"));
        } else if (total == 7) {
            payWin(bank, player.getUUID(), betRub);
            player.sendSystemMessage(Component.literal("§eНичья! Ставка возвращена."));
        } else {
            player.sendSystemMessage(Component.literal("§cВы проиграли " + betRub + "₽"));
        }
    }

    // ============ PvP: Дуэль в кости ============

    public static class DiceDuelChallenge {
        /**
         * Same shape as CoinFlipChallenge but with no choice field, since both players simply
         * roll.
         */
        UUID challenger, target;
        int betRub;
        long timestamp;
    }

    public static void diceDuel(ServerPlayer challenger, ServerPlayer target, int betRub) {
        if (!isCasinoEnabled()) { challenger.sendSystemMessage(Component.literal("§cКазино временно отключено.")); return; }
        if (!isBetValid(betRub)) { challenger.sendSystemMessage(Component.literal("§cСтавка должна быть от " + ServerConfig.COMMON.casino.minBet.get() + " до " + ServerConfig.COMMON.casino.maxBet.get() + "₽.")); return; }
        if (challenger.equals(target)) { challenger.sendSystemMessage(Component.literal("§cНельзя играть против себя!")); return; }

        // Creation stores the duel keyed by target and schedules its expiry; as with coin flips,
        // no money moves until accept.
        DiceDuelChallenge ch = new DiceDuelChallenge();
        ch.challenger = challenger.getUUID();
        ch.target = target.getUUID();
        ch.betRub = betRub;
        ch.timestamp = System.currentTimeMillis();
        activeDiceDuels.put(target.getUUID(), ch);

        challenger.sendSystemMessage(Component.literal("§6Вызов на дуэль в кости отправлен игроку " + target.getName().getString() + " на " + betRub + "₽"));
        target.sendSystemMessage(Component.literal("§6" + challenger.getName().getString() +
                " вызывает вас на дуэль в кости!\n§eСтавка: " + betRub + "₽\n§a/diceaccept - принять   §c/dicedeny - отказать"));
        scheduleCancelDice(target.getUUID());
    }

    public static void acceptDiceDuel(ServerPlayer player) {
        // Same consuming remove and two-step debit with refund as acceptCoinFlip; control passes
        // to startDiceDuel only once both stakes are in the house.
        DiceDuelChallenge ch = activeDiceDuels.remove(player.getUUID());
        if (ch == null) { player.sendSystemMessage(Component.literal("§cУ вас нет активных вызовов!")); return; }
        ServerPlayer challenger = player.server.getPlayerList().getPlayer(ch.challenger);
        if (challenger == null) { player.sendSystemMessage(Component.literal("§cИгрок вышел из игры")); return; }

        if (!isCasinoEnabled()) {
            player.sendSystemMessage(Component.literal("§cКазино отключено. Вызов отменён."));
            challenger.sendSystemMessage(Component.literal("§cКазино отключено."));
            return;
        }

        BankSystem bank = BankSystem.get(player.level());
        if (!bank.transferMoney(ch.challenger, CASINO_BANK, ch.betRub)) {
            player.sendSystemMessage(Component.literal("§cОшибка списания денег!"));
            return;
        }
        if (!bank.transferMoney(ch.target, CASINO_BANK, ch.betRub)) {
            // Возврат уже списанной ставки вызвавшего
            bank.transferMoney(CASINO_BANK, ch.challenger, ch.betRub);
            player.sendSystemMessage(Component.literal("§cОшибка списания денег!"));
            return;
        }
        challenger.sendSystemMessage(Component.literal("§6Игрок принял вызов на дуэль!"));
        player.sendSystemMessage(Component.literal("§6Вы приняли вызов на дуэль!"));
        startDiceDuel(challenger, player, ch.betRub);
    }

    public static void denyDiceDuel(ServerPlayer player) {
        DiceDuelChallenge ch = activeDiceDuels.remove(player.getUUID());
        if (ch == null) { player.sendSystemMessage(Component.literal("§cУ вас нет активных вызовов!")); return; }
        ServerPlayer challenger = player.server.getPlayerList().getPlayer(ch.challenger);
        if (challenger != null) {
            challenger.sendSystemMessage(Component.literal("§7Игрок " + player.getName().getString() + " отказался от дуэли"));
        }
        player.sendSystemMessage(Component.literal("§7Вы отказались от дуэли"));
    }

    private static void startDiceDuel(ServerPlayer p1, ServerPlayer p2, int betRub) {
        // Called only from acceptDiceDuel, which has already moved both stakes into CASINO_BANK;
        // p1 is the challenger and p2 the accepting target.
        if (!p1.isAlive() || !p2.isAlive()) {
            // Без возврата – ставки теряются
            return;
        }

        // Each player rolls one die of 1 to 6; both see the same two values, mirrored so each sees
        // their own roll first.
        int roll1 = (int)(Math.random() * 6) + 1;
        int roll2 = (int)(Math.random() * 6) + 1;
        p1.sendSystemMessage(Component.literal("§fВаш бросок: §6" + roll1 + "§f | Соперник: §6" + roll2));
        p2.sendSystemMessage(Component.literal("§fВаш бросок: §6" + roll2 + "§f | Соперник: §6" + roll1));

        BankSystem bank = BankSystem.get(p1.level());
        // The higher roll takes both stakes: with a bet of 100 the winner receives 200 from the
        // house, which holds the 200 paid in for this duel.
        if (roll1 > roll2) {
            bank.transferMoney(CASINO_BANK, p1.getUUID(), betRub * 2L);
            p1.sendSystemMessage(Component.literal("§a🎉 Вы победили! +" + betRub * 2 + "₽"));
            p2.sendSystemMessage(Component.literal("§cВы проиграли " + betRub + "₽"));
        } else if (roll2 > roll1) {
            bank.transferMoney(CASINO_BANK, p2.getUUID(), betRub * 2L);
            p2.sendSystemMessage(Component.literal("§a🎉 Вы победили! +" + betRub * 2 + "₽"));
            p1.sendSystemMessage(Component.literal("§cВы проиграли " + betRub + "₽"));
        } else {
            // Equal rolls, for example 4 and 4, send each stake back to its owner, leaving the
            // house balance as it was before the duel.
            bank.transferMoney(CASINO_BANK, p1.getUUID(), betRub);
            bank.transferMoney(CASINO_BANK, p2.getUUID(), betRub);
            p1.sendSystemMessage(Component.literal("§eНичья! Ставка возвращена"));
            p2.sendSystemMessage(Component.literal("§eНичья! Ставка возвращена"));
        }
    }

    private static void scheduleCancel(UUID targetId) {
        MinecraftServer server = RussianMoneyMod.getServer();
        if (server == null) return;
        // The entry present right now is captured so the expiry can tell whether this same
        // challenge is still pending 30 seconds later. With no running server nothing is
        // scheduled, and the challenge stays until accepted, denied or replaced.
        CoinFlipChallenge pending = activeChallenges.get(targetId);
        // 30 seconds. The server runs a queued TickTask at its next idle moment whatever its tick
        // number, so the wait is kept off the server thread and only the expiry is queued; a
        // challenge that replaced this one keeps its own 30 seconds.
        CHALLENGE_TIMEOUT.execute(() -> server.tell(new TickTask(server.getTickCount(), () -> {
            // Two-argument remove only succeeds if the map still holds this exact object, so an
            // accepted, denied or replaced challenge is left alone and nobody is messaged.
            CoinFlipChallenge ch = activeChallenges.remove(targetId, pending) ? pending : null;
            if (ch != null) {
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                if (target != null) target.sendSystemMessage(Component.literal("§7Вызов истек"));
                ServerPlayer challenger = server.getPlayerList().getPlayer(ch.challenger);
                if (challenger != null) challenger.sendSystemMessage(Component.literal("§7Игрок не ответил на вызов"));
            }
        })));
    }

    private static void scheduleCancelDice(UUID targetId) {
        MinecraftServer server = RussianMoneyMod.getServer();
        if (server == null) return;
        // Captures the current duel for the same identity check as scheduleCancel; the wait and
        // the hand-off to the server thread work the same way.
        DiceDuelChallenge pending = activeDiceDuels.get(targetId);
        CHALLENGE_TIMEOUT.execute(() -> server.tell(new TickTask(server.getTickCount(), () -> {
            // Expires only the duel captured above; a newer duel for the same target survives
            // until its own timer.
            DiceDuelChallenge ch = activeDiceDuels.remove(targetId, pending) ? pending : null;
            if (ch != null) {
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                if (target != null) target.sendSystemMessage(Component.literal("§7Вызов на дуэль истек"));
                ServerPlayer challenger = server.getPlayerList().getPlayer(ch.challenger);
                if (challenger != null) challenger.sendSystemMessage(Component.literal("§7Игрок не ответил на вызов"));
            }
        })));
    }
}
