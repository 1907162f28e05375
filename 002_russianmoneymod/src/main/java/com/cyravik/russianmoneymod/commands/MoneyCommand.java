/*
 * Adds /money, which reports the cash value of the caller's main inventory. It sums
 * EconomyUtils.getValue times stack size for each stack and sends the total only to the caller.
 */
package com.cyravik.russianmoneymod.commands;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MoneyCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("money")
                .executes(ctx -> {
                    Player player = ctx.getSource().getPlayerOrException();
                    int total = 0;
                    // Only the main inventory list is read, so armour and offhand slots are
                    // skipped. For example, a stack of 5 items worth 100 each adds 500.
                    for (ItemStack stack : player.getInventory().items) {
                        total += EconomyUtils.getValue(stack) * stack.getCount();
                    }
                    // The total is copied because the message lambda needs an effectively final
                    // variable. Passing false to sendSuccess keeps the message from being
                    // broadcast to operators.
                    int finalTotal = total;
                    ctx.getSource().sendSuccess(() -> Component.literal("§aНаличные: " + finalTotal + "₽"), false);
                    return 1;
                }));
    }
}
