/*
 * Registers an operator-only /bank givemoney <player> <amount> command that credits a positive
 * whole amount to the target's bank account, creating the account on first use. Permission level 2
 * is checked three times: on the root literal, on the subcommand and again inside the handler. The
 * handler loads the shared bank data and deposits the amount. It then marks the data dirty so it
 * is written out, reports to the sender and notifies the target.
 */
package com.cyravik.russianmoneymod.bank.command;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class BankAdminCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("bank")
                        .requires(source -> source.hasPermission(2)) // Уровень 2 = операторы
                        .then(Commands.literal("givemoney")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    // Двойная проверка прав
                                                    if (!ctx.getSource().hasPermission(2)) {
                                                        ctx.getSource().sendFailure(Component.literal("§c✖ У вас нет прав на использование этой команды!"));
                                                        return 0;
                                                    }

                                                    // The argument parser has already resolved exactly
                                                    // one online player and enforced amount >= 1, so a
                                                    // value such as 500 reaches this point unchanged.
                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");

                                                    // Bank data is stored on the overworld, so the
                                                    // target's current dimension makes no difference
                                                    // here.
                                                    BankSystem bank = BankSystem.get(target.level());
                                                    BankAccount account = bank.getOrCreateAccount(target.getUUID());

                                                    account.deposit(amount);
                                                    // Without setDirty the new balance stays in memory
                                                    // only and is left out of the next world save.
                                                    bank.setDirty();

                                                    // Passing true also broadcasts this feedback to
                                                    // other operators.
                                                    ctx.getSource().sendSuccess(() -> Component.literal("§aВыдано " + amount + "₽ игроку " + target.getName().getString()), true);
                                                    target.sendSystemMessage(Component.literal("§aАдминистратор выдал вам " + amount + "₽"));

                                                    return 1;
                                                })))));
    }
}
