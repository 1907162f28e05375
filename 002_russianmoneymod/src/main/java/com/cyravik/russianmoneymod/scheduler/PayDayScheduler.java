package com.cyravik.russianmoneymod.scheduler;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.police.PoliceRankManager;
import com.cyravik.russianmoneymod.wanted.WantedSystem;

import java.time.LocalDateTime;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Система PayDay - выплаты полиции каждый час и коррекция розыска
 */
@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class PayDayScheduler {
    /**
     * -1 means that no reading has been taken yet. These statics are shared by the whole server
     * and are not saved.
     */
    private static int lastHour = -1;
    private static int lastMinute = -1;
    private static boolean testMode = false; // Режим быстрого теста

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires in both START and END phases, so filtering on END runs the check
        // once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        
        MinecraftServer server = e.getServer();
        if (server == null) return;

        // This uses the host's wall clock, not in-game time.
        LocalDateTime now = LocalDateTime.now();
        
        if (testMode) {
            // Тестовый режим: каждую минуту
            int currentMinute = now.getMinute();
            // The first tick after a start or reset only records the minute. For example, a start
            // at 14:37 gives the first payout at 14:38.
            if (lastMinute == -1) {
                lastMinute = currentMinute;
                return; // Не выполняем PayDay при первом запуске
            }
            
            // Any change in the value fires a payout, including the wrap from 59 to 0 or a clock
            // set backwards.
            if (currentMinute != lastMinute) {
                lastMinute = currentMinute;
                RussianMoneyMod.LOGGER.info("PayDay тестовый: минута {}:00", currentMinute);
                try {
                    executePayDay(server);
                } catch (RuntimeException ignored) {
                    // Already logged in executePayDay.
                }
            }
        } else {
            // Обычный режим: каждый час
            int currentHour = now.getHour();
            // With the same rule, starting at 14:37 gives the first payout at 15:00.
            if (lastHour == -1) {
                lastHour = currentHour;
                return; // Не выполняем PayDay при первом запуске
            }
            
            if (currentHour != lastHour) {
                lastHour = currentHour;
                RussianMoneyMod.LOGGER.info("PayDay: час {}:00", currentHour);
                try {
                    executePayDay(server);
                } catch (RuntimeException ignored) {
                    // Already logged in executePayDay.
                }
            }
        }
    }

    /**
     * Принудительно выполнить PayDay
     */
    public static void forcePayDay(MinecraftServer server) {
        RussianMoneyMod.LOGGER.info("Принудительный PayDay вызван");
        executePayDay(server);
    }

    /**
     * Выполнить PayDay:
     * - Выплатить жалование полицейским
     * - Скорректировать розыск
     * - Отправить уведомления
     */
    private static void executePayDay(MinecraftServer server) {
        // Every exception is caught and logged here, then rethrown so that forcePayDay's caller
        // sees the failure. The tick handler catches it.
        try {
            // Выплачиваем жалование полицейским
            int policePaid = PoliceRankManager.get(server.m_129783_()).paySalaries();
            
            // Уменьшаем розыск
            WantedSystem.get(server.m_129783_()).onPayDay();

            // Получаем время для отметки
            LocalDateTime now = LocalDateTime.now();
            // For example, at 14:05 test mode shows "14:05" and normal mode shows "14:00".
            String timeStr = testMode 
                ? String.format("%02d:%02d", now.getHour(), now.getMinute())
                : String.format("%02d:00", now.getHour());

            // Отправляем уведомление всем игрокам
            String payDayMessage = 
                "\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                "\u00a76\u00a7l\u2551        PAY DAY!          \u2551\n" +
                "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                " §fВремя: §e" + timeStr + "\n" +
                " §fПолиция получила жалование: §a" + policePaid + "§f чел.\n" +
                " §cУ разыскиваемых снята 1 звезда";

            // Only players who are online at this moment get the message and the sound.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237113_(payDayMessage));
                // A null player makes the sound play for everyone near the position, including
                // this player.
                player.m_9236_().m_5594_(null, player.m_20183_(), 
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }

            RussianMoneyMod.LOGGER.info("PayDay выполнен! Время: {}", timeStr);
        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка при выполнении PayDay: ", e);
            throw new RuntimeException("PayDay failed", e);
        }
    }

    /**
     * Установить тестовый режим (раз в минуту вместо раз в час)
     */
    public static void setTestMode(boolean mode) {
        // This does not reset the timers; the commands call resetTimers separately.
        testMode = mode;
        RussianMoneyMod.LOGGER.info("PayDay test mode: {}", mode);
    }

    /**
     * Сбросить таймеры
     */
    public static void resetTimers() {
        lastHour = -1;
        lastMinute = -1;
        RussianMoneyMod.LOGGER.info("PayDay таймеры сброшены");
    }
}
