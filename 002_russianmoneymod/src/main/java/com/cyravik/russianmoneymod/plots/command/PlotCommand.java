/*
 * Registers four chat commands that operate on the shared plot store. plotcreate and plotdel
 * require permission level 2, while plotbuy and plotsell have no permission check. Each handler
 * reads its arguments and fetches the plot data through PlotSystem.get for the caller's level. It
 * then calls one mutation and turns the boolean result into a success or failure message.
 */
package com.cyravik.russianmoneymod.plots.command;

import com.cyravik.russianmoneymod.plots.data.PlotSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlotCommand {

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Both arguments are required. word() accepts a single token without spaces, and
        // integer(1) rejects prices below 1 at parse time, so createPlot never receives zero or a
        // negative price.
        d.register(Commands.literal("plotcreate").requires(s -> s.hasPermission(2))
            .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("price", IntegerArgumentType.integer(1)).executes(ctx -> {
                    // getPlayerOrException throws a command error when the source is not a player,
                    // so the console cannot run these commands. The player's block position
                    // becomes the plot's center.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    String n = StringArgumentType.getString(ctx, "name");
                    int pr = IntegerArgumentType.getInteger(ctx, "price");
                    var data = PlotSystem.get(p.level());
                    if (data.createPlot(n, p.blockPosition(), pr, p))
                        ctx.getSource().sendSuccess(() -> Component.literal("Участок создан!"), true);
                    else ctx.getSource().sendFailure(Component.literal("Участок с таким именем уже существует"));
                    // Returns 1 whether or not the plot was created, so the outcome reaches the
                    // caller only through the messages.
                    return 1;
                }))));

        d.register(Commands.literal("plotdel").requires(s -> s.hasPermission(2))
            .then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                String n = StringArgumentType.getString(ctx, "name");
                if (PlotSystem.get(p.level()).deletePlot(n))
                    ctx.getSource().sendSuccess(() -> Component.literal("Участок удалён"), true);
                else ctx.getSource().sendFailure(Component.literal("Участок не найден"));
                return 1;
            })));

        d.register(Commands.literal("plotbuy")
            .then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                String n = StringArgumentType.getString(ctx, "name");
                // buyPlot sends its own chat lines to the buyer, so on success the player sees
                // both that line and this one. Passing true also relays the success to operators.
                if (PlotSystem.get(p.level()).buyPlot(p, n))
                    ctx.getSource().sendSuccess(() -> Component.literal("Покупка успешна"), true);
                else ctx.getSource().sendFailure(Component.literal("Не удалось купить"));
                return 1;
            })));

        d.register(Commands.literal("plotsell")
            .then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                String n = StringArgumentType.getString(ctx, "name");
                // On each of its failures sellPlot has already told the seller the reason, and
                // this adds a generic notice.
                if (PlotSystem.get(p.level()).sellPlot(p, n))
                    ctx.getSource().sendSuccess(() -> Component.literal("Участок продан"), true);
                else ctx.getSource().sendFailure(Component.literal("Не удалось продать"));
                return 1;
            })));
    }
}
