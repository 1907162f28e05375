/*
 * Registers an operator-only bank command tree with a single givemoney branch. The branch takes a
 * player and a positive integer amount and deposits that amount into the target's account in the
 * BankSystem of the target's level. It then reports the grant to both the command source and the
 * target player.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.bank.BankAccount;
import com.cyravik.russianmoneymod.bank.BankSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Административные команды для банка
 */
public class BankAdminCommand {
    
    /**
     * Call with the server's dispatcher during command registration. The whole chain bank,
     * givemoney, player, amount is registered in this one call.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("bank")
                .requires(source -> source.m_6761_(2)) // Требуется OP
                .then(Commands.m_82127_("givemoney")
                    .requires(source -> source.m_6761_(2))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                // Repeats the check already made by both requires clauses. If it
                                // fails, the source gets an error message and the handler returns
                                // 0 instead of 1.
                                if (!context.getSource().m_6761_(2)) {
                                    context.getSource().m_81352_(
                                        Component.m_237113_("§c✖ У вас нет прав на использование этой команды!")
                                    );
                                    return 0;
                                }
                                ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                // IntegerArgumentType.integer(1) rejects anything below 1 while
                                // parsing, so amount is at least 1 here.
                                int amount = IntegerArgumentType.getInteger(context, "amount");
                                
                                // The bank is looked up from the target's level rather than the
                                // sender's. getOrCreateAccount gives a player with no account a
                                // new one on their first grant.
                                BankSystem bank = BankSystem.get(target.m_9236_());
                                BankAccount account = bank.getOrCreateAccount(target.m_20148_());
                                
                                account.deposit(amount);
                                bank.m_77762_();
                                
                                context.getSource().m_288197_(() ->
                                    Component.m_237113_("§aВыдано " + amount + "₽ игроку " + target.m_7755_().getString()), true);
                                
                                // A separate message goes to the target, so the source's feedback
                                // and the player's notice differ in wording.
                                target.m_213846_(
                                    Component.m_237113_("§aАдминистратор выдал вам " + amount + "₽")
                                );
                                
                                // Returns 1 for one successful grant.
                                return 1;
                            }))))
        );
    }
}
