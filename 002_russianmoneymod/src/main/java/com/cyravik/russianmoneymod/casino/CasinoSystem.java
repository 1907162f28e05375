/*
 * Runs chat-driven gambling between players and a house account kept in BankSystem: solo coin
 * flips and two-dice rolls, plus coin-flip and dice-duel challenges between two players. A game
 * validates its inputs, moves stakes into CASINO_BANK, then queues a TickTask some ticks ahead
 * that draws the result with Math.random and pays the winner back out of CASINO_BANK.
 * Player-versus-player offers are first stored in the two maps keyed by the target's UUID. Accept
 * or deny removes the entry, and a 600-tick TickTask removes it if it is still unanswered. Stakes
 * for an offer are only taken once the target accepts.
 */
package com.cyravik.russianmoneymod.casino;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.bank.BankSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CasinoSystem {
    
    /**
     * House account that holds the stakes while a game is pending; payouts and refunds are drawn
     * from it with transferMoney.
     */
    private static final UUID CASINO_BANK = UUID.fromString("00000000-0000-0000-0000-000000000000");
    /**
     * Pending coin-flip offers keyed by the target's UUID, so a target has at most one, and a
     * second offer to the same target overwrites the first. Entries leave through acceptCoinFlip,
     * denyCoinFlip or the expiry task queued by scheduleCancel.
     */
    private static final Map<UUID, CoinFlipChallenge> activeChallenges = new HashMap<>();
    /**
     * Pending dice-duel offers with the same keying and overwrite rule; acceptDiceDuel,
     * denyDiceDuel and scheduleCancelDice remove entries.
     */
    private static final Map<UUID, DiceDuelChallenge> activeDiceDuels = new HashMap<>();
    
    /**
     * Pending coin-flip offer. The challenger bets on choice, and the target effectively takes the
     * other face. Each side pays betRub once the offer is accepted.
     */
    public static class CoinFlipChallenge {
        UUID challenger;
        UUID target;
        int betRub;
        int choice; // 1 = орел, 2 = решка
        long timestamp;
    }
    
    /**
     * Pending dice-duel offer. Both sides stake betRub, and the higher single die wins.
     */
    public static class DiceDuelChallenge {
        UUID challenger;
        UUID target;
        int betRub;
        long timestamp;
    }
    
    /**
     * Returns true for every player, so the zone checks in coinFlip, diceRoll and diceDuel never
     * reject anyone.
     */
    public static boolean isInCasinoZone(ServerPlayer player) {
        return true; // Разрешено везде
    }
    
    /**
     * Solo coin flip against the house. The stake is taken up front and a matching flip returns
     * double. For example, betRub 50 takes 50 and pays back 100, a net gain of 50, while a miss
     * leaves the 50 in CASINO_BANK.
     */
    public static void coinFlip(ServerPlayer player, int betRub, int choice) {
        if (!isInCasinoZone(player)) {
            player.m_213846_(Component.m_237113_("§cВы не в зоне казино!"));
            return;
        }
        
        if (choice != 1 && choice != 2) {
            player.m_213846_(Component.m_237113_("§cВыберите 1 (орёл) или 2 (решка)"));
            return;
        }
        
        if (betRub <= 0) {
            player.m_213846_(Component.m_237113_("§cСтавка должна быть больше 0!"));
            return;
        }
        
        // The amount passed to the bank is the same number as betRub, only widened to long.
        long betKop = betRub;
        BankSystem bank = BankSystem.get(player.m_9236_());
        
        // A false result stops the game before anything is scheduled, so there is nothing to
        // refund.
        if (!bank.transferMoney(player.m_20148_(), CASINO_BANK, betKop)) {
            player.m_213846_(Component.m_237113_("§cНедостаточно средств на счету!"));
            return;
        }
        
        player.m_213846_(Component.m_237113_("§6🎯 Ставка " + betRub + "₽ принята! Монета подбрасывается..."));
        
        // Результат через 2 секунды (40 тиков)
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The result is drawn when this TickTask runs, 40 ticks after the current tick count from
        // m_129921_. The task uses bank, betKop and choice captured from this call.
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 40, () -> {
            // If m_6084_ is false for the player when the task runs, the stake goes back and no
            // flip is drawn.
            if (!player.m_6084_()) {
                bank.transferMoney(CASINO_BANK, player.m_20148_(), betKop);
                return;
            }
            
            // Math.random is below 0.5 about half the time, so heads (1) and tails (2) are equally
            // likely.
            boolean isHeads = Math.random() < 0.5;
            int result = isHeads ? 1 : 2;
            String resultText = isHeads ? "орёл" : "решка";
            
            player.m_213846_(Component.m_237113_("§fВыпало: §6" + resultText));
            
            if (choice == result) {
                int winRub = betRub * 2;
                bank.transferMoney(CASINO_BANK, player.m_20148_(), winRub);
                player.m_213846_(Component.m_237113_("§a🎉 Вы выиграли! +" + winRub + "₽"));
            } else {
                player.m_213846_(Component.m_237113_("§cВы проиграли " + betRub + "₽"));
            }
        }));
    }
    
    /**
     * Records a coin-flip offer without moving money; funds are only checked and taken in
     * acceptCoinFlip. Self-challenges and non-positive bets are rejected here.
     */
    public static void coinFlipChallenge(ServerPlayer challenger, ServerPlayer target, int betRub, int choice) {
        if (challenger.equals(target)) {
            challenger.m_213846_(Component.m_237113_("§cНельзя играть против себя!"));
            return;
        }
        
        if (betRub <= 0) {
            challenger.m_213846_(Component.m_237113_("§cСтавка должна быть больше 0!"));
            return;
        }
        
        CoinFlipChallenge ch = new CoinFlipChallenge();
        ch.challenger = challenger.m_20148_();
        ch.target = target.m_20148_();
        ch.betRub = betRub;
        ch.choice = choice;
        ch.timestamp = System.currentTimeMillis();
        
        // This overwrites any earlier offer to the same target. The earlier offer's expiry task
        // will then find a different entry and leave it alone.
        activeChallenges.put(target.m_20148_(), ch);
        
        challenger.m_213846_(Component.m_237113_("§6Вызов отправлен игроку " + target.m_7755_().getString() + " на " + betRub + "₽"));
        target.m_213846_(Component.m_237113_("§6" + challenger.m_7755_().getString() + " вызывает вас на орёл/решку!\n§eСтавка: " + betRub + "₽ | Его выбор: " + (choice == 1 ? "орёл" : "решка") + "\n§a/coinaccept - принять   §c/coindeny - отказать"));
        
        // This must run after the put, because scheduleCancel reads the stored entry to know which
        // offer its timer belongs to.
        scheduleCancel(ch.target);
    }
    
    /**
     * Accepts the caller's pending coin-flip offer, takes the stake from both players, and settles
     * it 40 ticks later.
     */
    public static void acceptCoinFlip(ServerPlayer player) {
        // The entry is removed before any check. If the challenger is offline or a debit fails,
        // the offer is gone and has to be sent again.
        CoinFlipChallenge ch = activeChallenges.remove(player.m_20148_());
        if (ch == null) {
            player.m_213846_(Component.m_237113_("§cУ вас нет активных вызовов!"));
            return;
        }
        
        // Looks the challenger up by UUID in the server's player list; null is treated as the
        // player having left.
        ServerPlayer challenger = player.f_8924_.m_6846_().m_11259_(ch.challenger);
        if (challenger == null) {
            player.m_213846_(Component.m_237113_("§cИгрок вышел из игры"));
            return;
        }
        
        BankSystem bank = BankSystem.get(player.m_9236_());
        long betKop = ch.betRub;
        
        // The challenger is charged first, so if this fails no money has moved yet.
        if (!bank.transferMoney(ch.challenger, CASINO_BANK, betKop)) {
            player.m_213846_(Component.m_237113_("§cОшибка списания денег!"));
            return;
        }
        if (!bank.transferMoney(ch.target, CASINO_BANK, betKop)) {
            // Вернуть уже списанную ставку вызвавшему
            bank.transferMoney(CASINO_BANK, ch.challenger, betKop);
            player.m_213846_(Component.m_237113_("§cОшибка списания денег!"));
            return;
        }
        
        challenger.m_213846_(Component.m_237113_("§6Игрок принял вызов!"));
        player.m_213846_(Component.m_237113_("§6Вы приняли вызов!"));
        
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 40, () -> {
            // If m_6084_ is false for either player when the task runs, both stakes go back and
            // nothing is drawn.
            if (!challenger.m_6084_() || !player.m_6084_()) {
                bank.transferMoney(CASINO_BANK, ch.challenger, betKop);
                bank.transferMoney(CASINO_BANK, ch.target, betKop);
                return;
            }
            
            boolean isHeads = Math.random() < 0.5;
            int result = isHeads ? 1 : 2;
            String resultText = isHeads ? "орёл" : "решка";
            
            challenger.m_213846_(Component.m_237113_("§fВыпало: §6" + resultText));
            player.m_213846_(Component.m_237113_("§fВыпало: §6" + resultText));
            
            // The challenger wins on a match and the target wins otherwise. The winner receives
            // the whole pot, so two 100 stakes pay 200 to the winner.
            if (ch.choice == result) {
                bank.transferMoney(CASINO_BANK, ch.challenger, betKop * 2);
                challenger.m_213846_(Component.m_237113_("§a🎉 Вы выиграли " + (ch.betRub * 2) + "₽!"));
                player.m_213846_(Component.m_237113_("§cВы проиграли " + ch.betRub + "₽"));
            } else {
                bank.transferMoney(CASINO_BANK, ch.target, betKop * 2);
                player.m_213846_(Component.m_237113_("§a🎉 Вы выиграли " + (ch.betRub * 2) + "₽!"));
                challenger.m_213846_(Component.m_237113_("§cВы проиграли " + ch.betRub + "₽"));
            }
        }));
    }
    
    /**
     * Drops the caller's pending coin-flip offer and notifies the challenger if they are online.
     * No money moves, because none was taken when the offer was made.
     */
    public static void denyCoinFlip(ServerPlayer player) {
        CoinFlipChallenge ch = activeChallenges.remove(player.m_20148_());
        if (ch == null) {
            player.m_213846_(Component.m_237113_("§cУ вас нет активных вызовов!"));
            return;
        }
        
        ServerPlayer challenger = player.f_8924_.m_6846_().m_11259_(ch.challenger);
        if (challenger != null) {
            challenger.m_213846_(Component.m_237113_("§7Игрок " + player.m_7755_().getString() + " отказался от вызова"));
        }
        player.m_213846_(Component.m_237113_("§7Вы отказались от вызова"));
    }
    
    /**
     * Solo roll of two six-sided dice on a target sum from 2 to 12. Hitting the sum pays six times
     * the stake. Otherwise a total of 7 returns the stake, and any other total loses it.
     */
    public static void diceRoll(ServerPlayer player, int betRub, int targetNumber) {
        if (!isInCasinoZone(player)) {
            player.m_213846_(Component.m_237113_("§cВы не в зоне казино!"));
            return;
        }
        
        if (targetNumber < 2 || targetNumber > 12) {
            player.m_213846_(Component.m_237113_("§cЧисло должно быть от 2 до 12!"));
            return;
        }
        
        if (betRub <= 0) {
            player.m_213846_(Component.m_237113_("§cСтавка должна быть больше 0!"));
            return;
        }
        
        long betKop = betRub;
        BankSystem bank = BankSystem.get(player.m_9236_());
        
        if (!bank.transferMoney(player.m_20148_(), CASINO_BANK, betKop)) {
            player.m_213846_(Component.m_237113_("§cНедостаточно средств на счету!"));
            return;
        }
        
        player.m_213846_(Component.m_237113_("§6🎯 Ставка " + betRub + "₽ на число " + targetNumber + " принята! Кости бросаются..."));
        
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Settles 30 ticks after the current tick count.
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 30, () -> {
            if (!player.m_6084_()) return;
            
            // Math.random times 6, truncated, gives 0 to 5, so each die is 1 to 6 and the total
            // runs from 2 to 12.
            int dice1 = (int) (Math.random() * 6) + 1;
            int dice2 = (int) (Math.random() * 6) + 1;
            int total = dice1 + dice2;
            
            player.m_213846_(Component.m_237113_("§fВыпало: §6" + dice1 + "§f + §6" + dice2 + "§f = §e" + total));
            
            // The target check comes first. A bet on 7 that rolls 7 therefore pays the jackpot (a
            // stake of 10 returns 60) rather than the refund for a 7.
            if (total == targetNumber) {
                int winRub = betRub * 6;
                bank.transferMoney(CASINO_BANK, player.m_20148_(), winRub);
                player.m_213846_(Component.m_237113_("§a🎉 Джекпот! +" + winRub + "₽"));
            } else if (total == 7) {
                bank.transferMoney(CASINO_BANK, player.m_20148_(), betKop);
                player.m_213846_(Component.m_237113_("§eНичья! Ставка возвращена."));
            } else {
                player.m_213846_(Component.m_237113_("§cВы проиграли " + betRub + "₽"));
            }
        }));
    }
    
    /**
     * Records a dice-duel offer. Like coinFlipChallenge, it moves no money until the target
     * accepts.
     */
    public static void diceDuel(ServerPlayer challenger, ServerPlayer target, int betRub) {
        if (challenger.equals(target)) {
            challenger.m_213846_(Component.m_237113_("§cНельзя играть против себя!"));
            return;
        }
        
        if (!isInCasinoZone(challenger) || !isInCasinoZone(target)) {
            challenger.m_213846_(Component.m_237113_("§cОба игрока должны быть в зоне казино!"));
            return;
        }
        
        if (betRub <= 0) {
            challenger.m_213846_(Component.m_237113_("§cСтавка должна быть больше 0!"));
            return;
        }
        
        DiceDuelChallenge ch = new DiceDuelChallenge();
        ch.challenger = challenger.m_20148_();
        ch.target = target.m_20148_();
        ch.betRub = betRub;
        ch.timestamp = System.currentTimeMillis();
        
        // Replaces any earlier pending duel offer to this target.
        activeDiceDuels.put(target.m_20148_(), ch);
        
        challenger.m_213846_(Component.m_237113_("§6Вызов на дуэль в кости отправлен игроку " + target.m_7755_().getString() + " на " + betRub + "₽"));
        target.m_213846_(Component.m_237113_("§6" + challenger.m_7755_().getString() + " вызывает вас на дуэль в кости!\n§eСтавка: " + betRub + "₽\n§a/diceaccept - принять   §c/dicedeny - отказать"));
        
        // Runs after the put so that scheduleCancelDice captures this exact offer.
        scheduleCancelDice(ch.target);
    }
    
    /**
     * Accepts the caller's pending duel and debits the challenger first, then the target. Once
     * both stakes are in CASINO_BANK it hands the players to startDiceDuel.
     */
    public static void acceptDiceDuel(ServerPlayer player) {
        DiceDuelChallenge ch = activeDiceDuels.remove(player.m_20148_());
        if (ch == null) {
            player.m_213846_(Component.m_237113_("§cУ вас нет активных вызовов!"));
            return;
        }
        
        ServerPlayer challenger = player.f_8924_.m_6846_().m_11259_(ch.challenger);
        if (challenger == null) {
            player.m_213846_(Component.m_237113_("§cИгрок вышел из игры"));
            return;
        }
        
        BankSystem bank = BankSystem.get(player.m_9236_());
        long betKop = ch.betRub;
        
        if (!bank.transferMoney(ch.challenger, CASINO_BANK, betKop)) {
            player.m_213846_(Component.m_237113_("§cОшибка списания денег!"));
            return;
        }
        if (!bank.transferMoney(ch.target, CASINO_BANK, betKop)) {
            // Вернуть уже списанную ставку вызвавшему
            bank.transferMoney(CASINO_BANK, ch.challenger, betKop);
            player.m_213846_(Component.m_237113_("§cОшибка списания денег!"));
            return;
        }
        
        challenger.m_213846_(Component.m_237113_("§6Игрок принял вызов на дуэль!"));
        player.m_213846_(Component.m_237113_("§6Вы приняли вызов на дуэль!"));
        
        // The challenger becomes p1 and the accepting player becomes p2.
        startDiceDuel(challenger, player, ch.betRub);
    }
    
    /**
     * Drops the pending duel and notifies the challenger if they are online; no money was taken
     * for it.
     */
    public static void denyDiceDuel(ServerPlayer player) {
        DiceDuelChallenge ch = activeDiceDuels.remove(player.m_20148_());
        if (ch == null) {
            player.m_213846_(Component.m_237113_("§cУ вас нет активных вызовов!"));
            return;
        }
        
        ServerPlayer challenger = player.f_8924_.m_6846_().m_11259_(ch.challenger);
        if (challenger != null) {
            challenger.m_213846_(Component.m_237113_("§7Игрок " + player.m_7755_().getString() + " отказался от дуэли"));
        }
        player.m_213846_(Component.m_237113_("§7Вы отказались от дуэли"));
    }
    
    /**
     * Settles a duel whose stakes are already in CASINO_BANK. After 40 ticks each player gets one
     * die, and the higher roll takes both stakes.
     */
    private static void startDiceDuel(ServerPlayer p1, ServerPlayer p2, int betRub) {
        ServerLevel level = (ServerLevel) p1.m_9236_();
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 40, () -> {
            // If m_6084_ is false for either player, both stakes are refunded through the bank for
            // p1's level and no dice are rolled.
            if (!p1.m_6084_() || !p2.m_6084_()) {
                BankSystem refundBank = BankSystem.get(p1.m_9236_());
                refundBank.transferMoney(CASINO_BANK, p1.m_20148_(), betRub);
                refundBank.transferMoney(CASINO_BANK, p2.m_20148_(), betRub);
                return;
            }
            
            int roll1 = (int) (Math.random() * 6) + 1;
            int roll2 = (int) (Math.random() * 6) + 1;
            
            p1.m_213846_(Component.m_237113_("§fВаш бросок: §6" + roll1 + "§f | Соперник: §6" + roll2));
            // Each player sees their own roll first, so p2's message swaps the two values.
            p2.m_213846_(Component.m_237113_("§fВаш бросок: §6" + roll2 + "§f | Соперник: §6" + roll1));
            
            BankSystem bank = BankSystem.get(p1.m_9236_());
            long betKop = betRub;
            
            // The winner receives both stakes. For example, with betRub 30, rolls of 5 and 2 pay
            // 60 to p1.
            if (roll1 > roll2) {
                bank.transferMoney(CASINO_BANK, p1.m_20148_(), betKop * 2);
                p1.m_213846_(Component.m_237113_("§a🎉 Вы победили! +" + (betRub * 2) + "₽"));
                p2.m_213846_(Component.m_237113_("§cВы проиграли " + betRub + "₽"));
            } else if (roll2 > roll1) {
                bank.transferMoney(CASINO_BANK, p2.m_20148_(), betKop * 2);
                p2.m_213846_(Component.m_237113_("§a🎉 Вы победили! +" + (betRub * 2) + "₽"));
                p1.m_213846_(Component.m_237113_("§cВы проиграли " + betRub + "₽"));
            } else {
                bank.transferMoney(CASINO_BANK, p1.m_20148_(), betKop);
                bank.transferMoney(CASINO_BANK, p2.m_20148_(), betKop);
                p1.m_213846_(Component.m_237113_("§eНичья! Ставка возвращена"));
                p2.m_213846_(Component.m_237113_("§eНичья! Ставка возвращена"));
            }
        }));
    }
    
    /**
     * Expires an unanswered coin-flip offer 600 ticks after it was made. With no server available,
     * no task is queued and the offer stays until it is accepted, denied or replaced.
     */
    private static void scheduleCancel(UUID targetId) {
        MinecraftServer server = RussianMoneyMod.getServer();
        if (server == null) return;
        // Read right after the put in coinFlipChallenge, so the timer is tied to this exact offer
        // object and not to whatever is stored under the key later.
        CoinFlipChallenge pending = activeChallenges.get(targetId);
        server.m_6937_(new TickTask(server.m_129921_() + 600, () -> {
            // Null means the challenge was already accepted, denied or replaced by a newer one,
            // so no expiry message is sent.
            CoinFlipChallenge ch = activeChallenges.remove(targetId, pending) ? pending : null;
            if (ch != null) {
                ServerPlayer target = server.m_6846_().m_11259_(targetId);
                // Both sides are told only if the lookup by UUID finds them online.
                if (target != null) target.m_213846_(Component.m_237113_("§7Вызов истек"));
                ServerPlayer challenger = server.m_6846_().m_11259_(ch.challenger);
                if (challenger != null) challenger.m_213846_(Component.m_237113_("§7Игрок не ответил на вызов"));
            }
        }));
    }
    
    /**
     * Dice-duel counterpart of scheduleCancel, with the same 600-tick timeout and the same rule of
     * capturing the stored offer right after diceDuel puts it.
     */
    private static void scheduleCancelDice(UUID targetId) {
        MinecraftServer server = RussianMoneyMod.getServer();
        if (server == null) return;
        DiceDuelChallenge pending = activeDiceDuels.get(targetId);
        server.m_6937_(new TickTask(server.m_129921_() + 600, () -> {
            // Same expiry rule as scheduleCancel, applied to dice duels. Null means the duel was
            // already accepted, denied or replaced by a newer one.
            DiceDuelChallenge ch = activeDiceDuels.remove(targetId, pending) ? pending : null;
            if (ch != null) {
                ServerPlayer target = server.m_6846_().m_11259_(targetId);
                if (target != null) target.m_213846_(Component.m_237113_("§7Вызов на дуэль истек"));
                ServerPlayer challenger = server.m_6846_().m_11259_(ch.challenger);
                if (challenger != null) challenger.m_213846_(Component.m_237113_("§7Игрок не ответил на вызов"));
            }
        }));
    }
}
