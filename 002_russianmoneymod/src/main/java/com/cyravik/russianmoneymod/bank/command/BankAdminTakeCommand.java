/*
 * Registers the operator command /bank take, which removes an amount from a player's bank balance.
 * The handler checks permission again, resolves the target and the amount, and looks up the
 * account without creating one. It refuses a frozen account or a balance below the amount, each
 * with its own message, before calling withdraw. After a successful withdraw it marks the bank
 * dirty, tells both sides, and returns 1. Every refusal returns 0.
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

/**
 * Registers the operator-only "/bank take <player> <amount>", the counterpart of givemoney. The
 * money goes through BankAccount.withdraw, so a frozen account or a short balance is refused.
 */
public class BankAdminTakeCommand {
    /**
     * The "bank" literal here is merged by Brigadier with the other "bank" registrations, so take
     * becomes one more child of /bank.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("bank")
                        .requires(source -> source.hasPermission(2)) // Уровень 2 = операторы
                        .then(Commands.literal("take")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    // Двойная проверка прав
                                                    if (!ctx.getSource().hasPermission(2)) {
                                                        // This in-handler check repeats the permission
                                                        // requirement on the node, and it refuses with a
                                                        // message instead of hiding the command.
                                                        ctx.getSource().sendFailure(Component.literal("§c✖ У вас нет прав на использование этой команды!"));
                                                        return 0;
                                                    }

                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                    // The argument type already guarantees amount is at
                                                    // least 1, so zero or negative takes never reach
                                                    // withdraw.
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");

                                                    BankSystem bank = BankSystem.get(target.level());
                                                    // Unlike givemoney, no account is created: there
                                                    // is nothing to take from a missing one.
                                                    BankAccount account = bank.getAccount(target.getUUID());
                                                    if (account == null) {
                                                        ctx.getSource().sendFailure(Component.literal("§c✖ У игрока нет банковского счета!"));
                                                        return 0;
                                                    }

                                                    // withdraw would refuse both cases below with a bare
                                                    // false, so they are checked first to tell the admin
                                                    // which one it was.
                                                    if (account.isFrozen()) {
                                                        ctx.getSource().sendFailure(Component.literal("§c✖ Счёт игрока заблокирован, списание невозможно"));
                                                        return 0;
                                                    }
                                                    // For example, a balance of 500 and an amount of 800
                                                    // gives 500 < 800, so the admin is told the balance
                                                    // is 500₽ and nothing is withdrawn. An amount equal
                                                    // to the balance passes and leaves 0.
                                                    if (account.getBalance() < amount) {
                                                        ctx.getSource().sendFailure(Component.literal(String.format(
                                                                "§c✖ Недостаточно средств! Баланс игрока: %,d₽", account.getBalance())));
                                                        return 0;
                                                    }

                                                    // Both known refusals have been ruled out above, so
                                                    // a false result here has some other cause and gets
                                                    // only a generic error.
                                                    if (!account.withdraw(amount)) {
                                                        ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка при списании со счёта"));
                                                        return 0;
                                                    }
                                                    // The bank is marked dirty only after withdraw
                                                    // succeeds, so a refused take never triggers a save.
                                                    bank.setDirty();

                                                    // Passing true also broadcasts the take to other
                                                    // operators, while the target gets a separate chat
                                                    // notice with the amount.
                                                    ctx.getSource().sendSuccess(() -> Component.literal("§aСписано " + amount + "₽ со счёта игрока " + target.getName().getString()), true);
                                                    target.sendSystemMessage(Component.literal("§cАдминистратор списал с вашего счёта " + amount + "₽"));

                                                    return 1;
                                                })))));
    }
}
