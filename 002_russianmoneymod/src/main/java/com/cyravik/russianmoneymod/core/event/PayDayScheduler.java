/*
 * Runs a pay day when the wall-clock hour changes, or the minute in test mode: it pays police
 * salaries, lowers wanted levels and broadcasts a chat summary. onServerTick compares local time
 * with the last seen hour or minute held in static fields. forcePayDay runs the same work at once,
 * and setTestMode and resetTimers change that shared state.
 */
package com.cyravik.russianmoneymod.core.event;

import com.cyravik.russianmoneymod.police.data.PoliceRankManager;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import java.time.LocalDateTime;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class PayDayScheduler {

    /**
     * A value of -1 means no time has been recorded yet. Because these fields are static, they
     * persist until resetTimers is called.
     */
    private static int lastHour = -1;
    private static int lastMinute = -1;
    private static boolean testMode = false; // true для теста каждые 1 минуту

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Uses system time rather than game time: a server running from 13:59 fires once, on the
        // first tick after 14:00.
        LocalDateTime now = LocalDateTime.now();

        if (testMode) {
            // Тестовый режим: каждые 1 минуту
            int currentMinute = now.getMinute();
            // The first tick only records the current value, so no pay day fires at startup.
            if (lastMinute == -1) {
                lastMinute = currentMinute;
                return;
            }
            if (currentMinute != lastMinute) {
                lastMinute = currentMinute;
                executePayDay(server);
            }
        } else {
            // Боевой режим: каждый час
            int currentHour = now.getHour();
            if (lastHour == -1) {
                lastHour = currentHour;
                return;
            }
            // Uses != rather than >, so the wrap from 23 to 0 also triggers.
            if (currentHour != lastHour) {
                lastHour = currentHour;
                executePayDay(server);
            }
        }
    }

    // Принудительный запуск PayDay
    public static void forcePayDay(MinecraftServer server) {
        executePayDay(server);
    }

    private static void executePayDay(MinecraftServer server) {
        // Выплата полиции
        int policePaid = PoliceRankManager.get(server.overworld()).paySalaries();

        // Погашение розыска (-1 звезда)
        WantedSystem.get(server.overworld()).onPayDay();

        // Сообщение в чат
        LocalDateTime now = LocalDateTime.now();
        // Test mode shows the exact minute, and hourly mode always shows :00, as in 14:00.
        String timeStr = testMode ?
                String.format("%02d:%02d", now.getHour(), now.getMinute()) :
                String.format("%02d:00", now.getHour());

        String payDayMessage =
                "§6§l╔══════════════════════════╗\n" +
                        "§6§l║        PAY DAY!          ║\n" +
                        "§6§l╚══════════════════════════╝\n" +
                        " §fВремя: §e" + timeStr + "\n" +
                        " §fПолиция получила жалованье: §a" + policePaid + "§f чел.\n" +
                        " §cУ разыскиваемых снята 1 звезда";

        // Рассылаем всем игрокам
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.literal(payDayMessage));
        }
    }

    // ===== КОМАНДЫ ДЛЯ ТЕСТА =====

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static void resetTimers() {
        // Back at -1, the next tick re-records the time without paying.
        lastHour = -1;
        lastMinute = -1;
    }
}
