/*
 * Registers the chat commands for the casino games and turns the parsed Brigadier arguments into
 * calls on CasinoSystem. The solo games, coinflip and dice, run at once. The player-versus-player
 * forms, coinflipp and diceduel, create a challenge that the target later answers with
 * coinaccept/coindeny or diceaccept/dicedeny. Those answer commands take no arguments, so
 * CasinoSystem must keep each pending challenge keyed to the player. None of these commands sets a
 * permission requirement.
 */
package com.cyravik.russianmoneymod.casino.command;

import com.cyravik.russianmoneymod.casino.data.CasinoSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class CasinoCommand {
    /**
     * Every handler returns 1 whatever CasinoSystem does with the request, so Brigadier always
     * counts the command as succeeded.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // Brigadier rejects a "ставка" below 1, or a "выбор" outside 1..2, while parsing, so
        // CasinoSystem never receives a zero or negative bet from these commands.
        dispatcher.register(Commands.literal("coinflip")
                .then(Commands.argument("ставка", IntegerArgumentType.integer(1))
                .then(Commands.argument("выбор", IntegerArgumentType.integer(1,2))
                .executes(ctx -> {
                    // getPlayerOrException throws a CommandSyntaxException when the source is not
                    // a player, such as the server console, so these commands only work in-game.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    int bet = IntegerArgumentType.getInteger(ctx, "ставка");
                    int choice = IntegerArgumentType.getInteger(ctx, "выбор");
                    CasinoSystem.coinFlip(p, bet, choice);
                    return 1;
                }))));

        dispatcher.register(Commands.literal("coinflipp")
                .then(Commands.argument("игрок", EntityArgument.player())
                .then(Commands.argument("ставка", IntegerArgumentType.integer(1))
                .then(Commands.argument("выбор", IntegerArgumentType.integer(1,2))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // The target is resolved from the "игрок" selector. Nothing here compares it
                    // with the sender, so a player may name themselves.
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "игрок");
                    int bet = IntegerArgumentType.getInteger(ctx, "ставка");
                    int choice = IntegerArgumentType.getInteger(ctx, "выбор");
                    CasinoSystem.coinFlipChallenge(p, target, bet, choice);
                    return 1;
                })))));

        dispatcher.register(Commands.literal("coinaccept").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            CasinoSystem.acceptCoinFlip(p);
            return 1;
        }));

        dispatcher.register(Commands.literal("coindeny").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            CasinoSystem.denyCoinFlip(p);
            return 1;
        }));

        // ---- DICE ----
        dispatcher.register(Commands.literal("dice")
                .then(Commands.argument("ставка", IntegerArgumentType.integer(1))
                .then(Commands.argument("число", IntegerArgumentType.integer(2,12))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    int bet = IntegerArgumentType.getInteger(ctx, "ставка");
                    int num = IntegerArgumentType.getInteger(ctx, "число");
                    CasinoSystem.diceRoll(p, bet, num);
                    return 1;
                }))));

        // A dice duel takes only the opponent and the bet; unlike /dice, there is no number to
        // guess.
        dispatcher.register(Commands.literal("diceduel")
                .then(Commands.argument("игрок", EntityArgument.player())
                .then(Commands.argument("ставка", IntegerArgumentType.integer(1))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "игрок");
                    int bet = IntegerArgumentType.getInteger(ctx, "ставка");
                    CasinoSystem.diceDuel(p, target, bet);
                    return 1;
                }))));

        dispatcher.register(Commands.literal("diceaccept").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            CasinoSystem.acceptDiceDuel(p);
            return 1;
        }));

        dispatcher.register(Commands.literal("dicedeny").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            CasinoSystem.denyDiceDuel(p);
            return 1;
        }));
    }
}
