/*
 * Registers the casino chat commands: coin flip and dice, each with a solo form and a two-player
 * challenge form. Every handler only reads its arguments and the executing player and passes them
 * to a static CasinoSystem method, which does all balance checks, rolls and messages. A challenge
 * is answered by separate accept and deny commands that pass only the answering player.
 * CasinoSystem therefore has to keep each pending challenge between the challenge call and the
 * reply.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.casino.CasinoSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команды для казино
 */
public class CasinoCommand {

    /**
     * None of these roots has a requires clause, so any source may run them. Every handler takes
     * the player from the source, so they are meant to be run by a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("coinflip")
                        .then(Commands.m_82129_("ставка", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("выбор", IntegerArgumentType.integer(1, 2))
                                        .executes(context -> {
                                            ServerPlayer p = context.getSource().m_81375_();
                                            int bet = IntegerArgumentType.getInteger(context, "ставка");
                                            int choice = IntegerArgumentType.getInteger(context, "выбор");
                                            // Whether the bet is affordable, and whether the
                                            // player wins or loses, is decided inside coinFlip.
                                            // The handler returns 1 whatever the outcome.
                                            CasinoSystem.coinFlip(p, bet, choice);
                                            return 1;
                                        })))
        );
        // coinflipp is the two-player form. The executing player challenges the player named by
        // игрок, using the same bet and side arguments as coinflip.
        dispatcher.register(
                Commands.m_82127_("coinflipp")
                .then(Commands.m_82129_("игрок", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("ставка", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("выбор", IntegerArgumentType.integer(1,2))
                        .executes(context -> {
                    ServerPlayer p = context.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(context, "игрок");

                    int bet = IntegerArgumentType.getInteger(context, "ставка");
                    int choice = IntegerArgumentType.getInteger(context, "выбор");
                    // The target replies with coinaccept or coindeny, which carry no arguments.
                    // The pending challenge must be found from the replying player alone.
                    CasinoSystem.coinFlipChallenge(p, target, bet, choice);
                    return 1;
                })))));
        
        // Takes no arguments; CasinoSystem decides which pending coin flip, if any, this player is
        // accepting.
        dispatcher.register(
            Commands.m_82127_("coinaccept")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    CasinoSystem.acceptCoinFlip(player);
                    return 1;
                })
        );
        
        // Same shape as coinaccept, but turns the pending coin flip down.
        dispatcher.register(
            Commands.m_82127_("coindeny")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    CasinoSystem.denyCoinFlip(player);
                    return 1;
                })
        );
        
        // ===== КОСТИ =====
        dispatcher.register(
            Commands.m_82127_("dice")
                .then(Commands.m_82129_("ставка", IntegerArgumentType.integer(1))
                    .then(Commands.m_82129_("число", IntegerArgumentType.integer(2, 12))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            int bet = IntegerArgumentType.getInteger(context, "ставка");
                            int number = IntegerArgumentType.getInteger(context, "число");
                            // The bet and the guessed total are passed through unchanged; payout
                            // rules live in diceRoll.
                            CasinoSystem.diceRoll(player, bet, number);
                            return 1;
                        })))
        );
        
        // Unlike coinflipp, the dice duel has no choice argument, only a target and a bet.
        dispatcher.register(
            Commands.m_82127_("diceduel")
                .then(Commands.m_82129_("игрок", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("ставка", IntegerArgumentType.integer(1))
                        .executes(context -> {
                    ServerPlayer p = context.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(context, "игрок");
                    int bet = IntegerArgumentType.getInteger(context, "ставка");
                    // Like coinFlipChallenge, this starts a duel that the target settles with
                    // diceaccept or dicedeny.
                    CasinoSystem.diceDuel(p, target, bet);
                    return 1;
                })))
        );
        
        dispatcher.register(
            Commands.m_82127_("diceaccept")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // Settles the dice duel pending for this player, kept separately from pending
                    // coin flips since the calls differ.
                    CasinoSystem.acceptDiceDuel(player);
                    return 1;
                })
        );
        
        dispatcher.register(
            Commands.m_82127_("dicedeny")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // Declines the pending dice duel for this player.
                    CasinoSystem.denyDiceDuel(player);
                    return 1;
                })
        );
    }
}
