/*
 * Adds two operator-only commands (permission level 2) for the PayDay payout. /payday runs a
 * payout immediately through PayDayScheduler. /paydaymode test|normal switches the scheduler's
 * mode and then resets its timers.
 */
package com.cyravik.russianmoneymod.commands;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.event.PayDayScheduler;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class PayDayCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("payday")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Any exception is turned into a failure message plus a logged stack trace,
                    // and the handler returns 0. A failed payout is therefore reported as a failed
                    // command rather than escaping the handler.
                    try {
                        PayDayScheduler.forcePayDay(ctx.getSource().getServer());
                        // The true flag also broadcasts the confirmation to other operators.
                        ctx.getSource().sendSuccess(() -> Component.literal("§a✓ PayDay выполнен!"), true);
                        return 1;
                    } catch (Exception e) {
                        ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка: " + e.getMessage()));
                        RussianMoneyMod.LOGGER.error("Ошибка PayDay команды", e);
                        return 0;
                    }
                }));

        dispatcher.register(Commands.literal("paydaymode")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("test").executes(ctx -> {
                    // The mode is switched first and the timers are reset afterwards. The
                    // confirmation text gives a once-a-minute interval for test mode and hourly
                    // for normal mode.
                    PayDayScheduler.setTestMode(true);
                    PayDayScheduler.resetTimers();
                    ctx.getSource().sendSuccess(() -> Component.literal("§a✓ PayDay тестовый режим (раз в минуту)"), true);
                    return 1;
                }))
                .then(Commands.literal("normal").executes(ctx -> {
                    PayDayScheduler.setTestMode(false);
                    PayDayScheduler.resetTimers();
                    ctx.getSource().sendSuccess(() -> Component.literal("§a✓ PayDay нормальный режим (раз в час)"), true);
                    return 1;
                })));
    }
}
