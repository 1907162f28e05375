/*
 * Registers two commands limited to permission level 2. "payday" runs a PayDay immediately through
 * PayDayScheduler.forcePayDay and reports success or the error. "paydaymode test|normal" switches
 * the scheduler between per-minute and per-hour payouts, then clears its timers.
 */
package com.cyravik.russianmoneymod.scheduler;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Команды /payday (запуск PayDay вручную) и /paydaymode (переключение режима)
 */
public class PayDayCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("payday")
                .requires(source -> source.m_6761_(2)) // Только для операторов
                .executes(ctx -> {
                    // forcePayDay logs failures and rethrows them wrapped, so the chat message
                    // shows the wrapper's "PayDay failed" text and the command returns 0 instead
                    // of 1.
                    try {
                        PayDayScheduler.forcePayDay(ctx.getSource().m_81377_());
                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a✓ PayDay выполнен!"), true);
                        return 1;
                    } catch (Exception e) {
                        ctx.getSource().m_81352_(Component.m_237113_("§c✖ Ошибка: " + e.getMessage()));
                        RussianMoneyMod.LOGGER.error("Ошибка PayDay команды", e);
                        return 0;
                    }
                })
        );

        // Переключение тестового и обычного режима
        dispatcher.register(
            Commands.m_82127_("paydaymode")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("test").executes(ctx -> {
                    PayDayScheduler.setTestMode(true);
                    // Resetting sets both timers to -1, so the first tick after the switch only
                    // records the current minute or hour. Without it, a stale value from an
                    // earlier session could differ from the current time and trigger a payout at
                    // once.
                    PayDayScheduler.resetTimers();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§a✓ PayDay тестовый режим (раз в минуту)"), true);
                    return 1;
                }))
                .then(Commands.m_82127_("normal").executes(ctx -> {
                    PayDayScheduler.setTestMode(false);
                    PayDayScheduler.resetTimers();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§a✓ PayDay нормальный режим (раз в час)"), true);
                    return 1;
                }))
        );
    }
}
