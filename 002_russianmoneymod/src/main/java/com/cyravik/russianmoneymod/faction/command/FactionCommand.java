/*
 * Builds two Brigadier command trees on top of FactionSystem. /faction, for permission level 2,
 * creates and deletes factions, invites and kicks members, sets and pays salaries, and lists or
 * describes factions; /f lets any player join, leave or view their faction. Every executor gets
 * the FactionSystem from the calling player's level, so each subcommand needs a player as source,
 * and each returns 1 whatever FactionSystem reports. Only delete, setsalary, list, info,
 * paysalaries and my send feedback from this class.
 */
package com.cyravik.russianmoneymod.faction.command;

import com.cyravik.russianmoneymod.faction.data.FactionSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class FactionCommand {

    /**
     * Registers both command roots on the given dispatcher; nothing inside runs until a command is
     * executed.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // The level-2 requirement covers every /faction subcommand, so players below it can
        // neither see nor run them; /f below has no such check.
        dispatcher.register(Commands.literal("faction")
                .requires(source -> source.hasPermission(2))

                // /faction create <название> <зарплата>
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("salary", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            // getPlayerOrException fails the command with an error
                                            // when it is run from the console or a command block,
                                            // since there is no player.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // word() stops at the first space, so faction names
                                            // are single words; salary has already been parsed as
                                            // a non-negative int by integer(0).
                                            String name = StringArgumentType.getString(ctx, "name");
                                            int salary = IntegerArgumentType.getInteger(ctx, "salary");
                                            FactionSystem.get(player.level()).createFaction(name, salary, player);
                                            return 1;
                                        }))))

                // /faction delete <название>
                .then(Commands.literal("delete")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // Feedback only when deleteFaction returns true; passing true
                                    // to sendSuccess also echoes it to other operators and the
                                    // log.
                                    if (FactionSystem.get(player.level()).deleteFaction(name)) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Фракция удалена"), true);
                                    }
                                    return 1;
                                })))

                // /faction invite <игрок> <фракция>
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("faction", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // EntityArgument.player() accepts exactly one online
                                            // player; a name or selector matching none or several
                                            // fails with a command error.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String faction = StringArgumentType.getString(ctx, "faction");
                                            // The caller is passed before the faction name and the
                                            // target player.
                                            FactionSystem.get(player.level()).invitePlayer(player, faction, target);
                                            return 1;
                                        }))))

                // /faction kick <игрок> <фракция>
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("faction", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String faction = StringArgumentType.getString(ctx, "faction");
                                            // Same argument order as invite: caller, faction name,
                                            // target.
                                            FactionSystem.get(player.level()).kickPlayer(player, faction, target);
                                            return 1;
                                        }))))

                // /faction setsalary <фракция> <зарплата>
                .then(Commands.literal("setsalary")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .then(Commands.argument("salary", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String faction = StringArgumentType.getString(ctx, "faction");
                                            int salary = IntegerArgumentType.getInteger(ctx, "salary");
                                            // Like delete, success is reported only when setSalary
                                            // returns true.
                                            if (FactionSystem.get(player.level()).setSalary(faction, salary)) {
                                                ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Зарплата установлена"), true);
                                            }
                                            return 1;
                                        }))))

                // /faction list
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The whole list is one string from FactionSystem, shown only to the
                            // caller (false skips the operator broadcast).
                            String list = FactionSystem.get(player.level()).getFactionsList();
                            ctx.getSource().sendSuccess(() -> Component.literal(list), false);
                            return 1;
                        }))

                // /faction info <название>
                .then(Commands.literal("info")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String faction = StringArgumentType.getString(ctx, "faction");
                                    // The info text comes straight from getFactionInfo, whatever
                                    // it returns for the given name.
                                    String info = FactionSystem.get(player.level()).getFactionInfo(faction);
                                    ctx.getSource().sendSuccess(() -> Component.literal(info), false);
                                    return 1;
                                })))

                // /faction paysalaries - выплатить всем зарплаты
                .then(Commands.literal("paysalaries")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // paySalaries returns a count, shown as the number of players paid and
                            // broadcast to operators.
                            int count = FactionSystem.get(player.level()).paySalaries();
                            ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Выплачено зарплат " + count + " игрокам"), true);
                            return 1;
                        }))
        );

        // Для игроков (вступление в фракцию)
        dispatcher.register(Commands.literal("f")
                .then(Commands.literal("join")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .executes(ctx -> {
                                    // /f has no permission requirement, so any player can join,
                                    // leave or query.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String faction = StringArgumentType.getString(ctx, "faction");
                                    // Any check on whether joining is allowed is left to
                                    // joinFaction; nothing is checked here.
                                    FactionSystem.get(player.level()).joinFaction(player, faction);
                                    return 1;
                                })))
                .then(Commands.literal("leave")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // leave takes no argument, so the faction to leave is not named here
                            // and leaveFaction works from the player alone.
                            FactionSystem.get(player.level()).leaveFaction(player);
                            return 1;
                        }))
                .then(Commands.literal("my")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // getMyFaction's string is shown to the caller only.
                            String info = FactionSystem.get(player.level()).getMyFaction(player);
                            ctx.getSource().sendSuccess(() -> Component.literal(info), false);
                            return 1;
                        }))
        );
    }
}
