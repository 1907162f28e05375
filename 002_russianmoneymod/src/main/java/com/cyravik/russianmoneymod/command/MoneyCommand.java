/*
 * Registers the money command, which has no permission requirement and totals the executing
 * player's cash by walking one inventory list, then sends the sum in chat.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.economy.EconomyUtils;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class MoneyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("money")
                .executes(ctx -> {
                    Player player = ctx.getSource().m_81375_();
                    int total = 0;
                    for (var stack : player.m_150109_().f_35974_) {
                        // Each stack adds its EconomyUtils value times its m_41613_ result, so a
                        // value of 100 with 5 gives 500, and a value of 0 adds nothing.
                        total += EconomyUtils.getValue(stack) * stack.m_41613_();
                    }
                    // A lambda can only capture an effectively final local, so the running total
                    // is copied before the message is built.
                    int finalTotal = total;
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§aНаличные: " + finalTotal + "₽"), false);
                    return 1;
                })
        );
    }

}
