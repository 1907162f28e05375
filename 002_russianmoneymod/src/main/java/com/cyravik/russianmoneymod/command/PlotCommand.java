/*
 * Registers four plot commands. Each one reads a one-word name, fetches the PlotSystem for the
 * executing player's level, calls one PlotSystem method and replies with a success or failure
 * message chosen by that method's boolean result. plotcreate and plotdel carry the admin-only
 * requirement, while plotbuy and plotsell have no requirement. Each executes body returns 1, so
 * the command result does not show whether the plot operation succeeded.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.plots.PlotSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlotCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // StringArgumentType.word() stops at a space, so plot names are single words, and
        // integer(1) makes the parser reject prices below 1 before executes runs.
        dispatcher.register(Commands.m_82127_("plotcreate")
            .requires(s -> s.m_6761_(2)) // только админы
            .then(Commands.m_82129_("name", StringArgumentType.word())
            .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    int price = IntegerArgumentType.getInteger(ctx, "price");
                    var level = p.m_9236_();
                    // The PlotSystem is fetched again from the player's level on each run instead
                    // of being held by this class.
                    PlotSystem system = PlotSystem.get(level);
                    // The plot is created at p.m_20183_() with the given price and player, and a
                    // false result is reported as a name clash.
                    if (system.createPlot(name, p.m_20183_(), price, p)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Участок создан!"), true);
                    } else {
                        ctx.getSource().m_81352_(Component.m_237113_("Участок с таким именем уже существует"));
                    }
                    return 1;
                })
            ))
        );

        dispatcher.register(Commands.m_82127_("plotdel")
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    var level = p.m_9236_();
                    PlotSystem system = PlotSystem.get(level);
                    // Deletion looks the plot up by name only, and a false result is reported as
                    // the plot not being found.
                    if (system.deletePlot(name)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Участок удалён"), true);
                    } else {
                        ctx.getSource().m_81352_(Component.m_237113_("Участок не найден"));
                    }
                    return 1;
                })
            )
        );

        dispatcher.register(Commands.m_82127_("plotbuy")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    var level = p.m_9236_();
                    PlotSystem system = PlotSystem.get(level);
                    // buyPlot receives the player and the name; a false result gives one generic
                    // message, so the player is not told why the purchase failed.
                    if (system.buyPlot(p, name)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Покупка успешна"), true);
                    } else {
                        ctx.getSource().m_81352_(Component.m_237113_("Не удалось купить"));
                    }
                    return 1;
                })
            )
        );

        dispatcher.register(Commands.m_82127_("plotsell")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    var level = p.m_9236_();
                    PlotSystem system = PlotSystem.get(level);
                    // Selling follows the same pattern as buying: the player and name go to
                    // sellPlot, and only its boolean picks the message.
                    if (system.sellPlot(p, name)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Участок продан"), true);
                    } else {
                        ctx.getSource().m_81352_(Component.m_237113_("Не удалось продать"));
                    }
                    return 1;
                })
            )
        );
    }
}
