/*
 * Runs a repeating farm job on the server. Right-clicking a villager tagged russianmoney_farm
 * toggles a player's shift on or off. While a task is active, the per-tick handler moves it
 * through two stages: standing still near a crop spot for the configured number of seconds, then
 * coming within range of a mill spot. Task state lives in the world's FarmManager, keyed by player
 * UUID, and this class edits the task's fields in place. Each delivery is passed to addHarvest and
 * a new task is requested at once. Money reaches the bank only on the next villager click, through
 * getAndClearEarnedMoney.
 */
package com.cyravik.russianmoneymod.jobs.event;

import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.data.FarmManager;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class FarmJob {

    // === КЛИК ПО ЖИТЕЛЮ С ТЕГОМ russianmoney_farm (начало или завершение работы) ===
    @SubscribeEvent
    public static void onNpcInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // The guards run from cheapest to most specific. The event also fires on the client, where
        // the entity is not a ServerPlayer, so the third guard keeps all task changes on the
        // server side.
        Entity target = event.getTarget();

        // Проверяем что это житель
        if (!(target instanceof Villager villager)) return;

        // Проверяем тег
        if (!villager.getTags().contains("russianmoney_farm")) return;

        // Проверяем что игрок на сервере
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Получаем FarmManager
        FarmManager fm = FarmManager.get(player.level());

        // Проверяем активное задание когда клик по NPC
        FarmManager.ActiveFarmTask activeTask = fm.getActiveTask(player.getUUID());

        // The same villager both starts and ends a shift: an existing task means this click closes
        // it and pays out, otherwise it opens one.
        if (activeTask != null) {
            // Если есть активное задание — заканчиваем работу
            endFarmWork(player, fm);
        } else {
            // Если нет задания — начинаем работу
            startFarmWork(player, fm);
        }
    }

    // === ДОПОЛНИТЕЛЬНЫЙ МЕТОД: СТАРТ РАБОТЫ ===
    private static void startFarmWork(ServerPlayer player, FarmManager fm) {
        // Проверяем, настроена ли ферма
        if (fm.getCropSpots().isEmpty() || fm.getMillSpots().isEmpty()) {
            // Both spot lists must be non-empty before startTask is even tried, so an unset farm
            // never creates a task.
            player.sendSystemMessage(Component.literal("§c✖ Ферма ещё не настроена администратором!"));
            return;
        }

        // Получаем задание
        boolean started = fm.startTask(player.getUUID());

        // When startTask returns false, only a generic message is shown; the reason stays inside
        // FarmManager.
        if (started) {
            // Задание получено!
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
            // §a§l sets green bold text; each banner line carries its own codes because each one
            // is a separate chat message.
            player.sendSystemMessage(Component.literal("§a§l║        РАБОТА НА ФЕРМЕ           ║"));
            player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
            player.sendSystemMessage(Component.literal(" §fСобирайте урожай и несите на мельницу!"));
            player.sendSystemMessage(Component.literal(" §7Следуйте к точке сбора урожая."));
            player.sendSystemMessage(Component.literal(" §7Для завершения работы вернитесь к бригадиру."));
            player.sendSystemMessage(Component.literal(""));

            // Приятный звук
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1f, 1f);

        } else {
            player.sendSystemMessage(Component.literal("§c✖ Не удалось начать работу"));
        }
    }

    // === ДОПОЛНИТЕЛЬНЫЙ МЕТОД: ЗАВЕРШЕНИЕ РАБОТЫ ===
    private static void endFarmWork(ServerPlayer player, FarmManager fm) {
        // Получаем заработанные деньги
        int earned = fm.getAndClearEarnedMoney(player.getUUID());

        // Выдаём деньги на банковский счёт
        if (earned > 0) {
            // A zero balance skips the bank call, but the message branch below still tells the
            // player nothing was earned.
            EconomyUtils.depositToBank(player, earned);
        }

        // Отменяем активное задание
        fm.cancelTask(player.getUUID());

        // Сообщение о завершении
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§a§l║        РАБОТА ЗАВЕРШЕНА!          ║"));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));

        if (earned > 0) {
            player.sendSystemMessage(Component.literal(" §fЗаработано за смену: §a" + earned + "₽"));
            player.sendSystemMessage(Component.literal(" §7Деньги зачислены на банковский счёт."));
        } else {
            player.sendSystemMessage(Component.literal(" §fВы ничего не заработали в эту смену."));
        }

        // These are farm-wide totals from FarmManager, not this player's share.
        player.sendSystemMessage(Component.literal(" §fВсего собрано на ферме: §e" +
                fm.getCurrentHarvest() + "/" + fm.getMaxHarvestGoal()));
        player.sendSystemMessage(Component.literal(""));

        // Звук завершения работы
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1f);
    }

    // === ОСНОВНОЙ ТИК: КОНТРОЛЬ РАБОТЫ ===
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Both checks must pass before FarmManager is fetched; this handler runs every tick for
        // every player.
        if (player.level().isClientSide) return;

        FarmManager fm = FarmManager.get(player.level());

        // Проверяем активное задание
        FarmManager.ActiveFarmTask task = fm.getActiveTask(player.getUUID());
        // Players without a task stop here, so the rest of the method only runs during a shift.
        if (task == null) return;

        // Получаем настройки времени сбора из конфига
        int harvestTime = ServerConfig.COMMON.farm.harvestTime.get();

        // ===== 1. СБОР УРОЖАЯ =====
        if (task.targetCropSpot != null && !task.hasCrop) {
            // Показываем частицы для сбора урожая
            showFarmParticles((ServerLevel) player.level(), task.targetCropSpot, "§eСБОР УРОЖАЯ");

            // Проверяем близость
            double distToCrop = player.distanceToSqr(
                    task.targetCropSpot.getX() + 0.5,
                    task.targetCropSpot.getY() + 0.5,
                    task.targetCropSpot.getZ() + 0.5
            );

            // distanceToSqr measures from the block centre and returns a squared value, so 25
            // means within 5 blocks. For example, a player 3 blocks east and 4 blocks up gives 9 +
            // 16 = 25, which counts as in range.
            if (distToCrop <= 25) { // 5 блоков
                // Elapsed time uses wall-clock milliseconds, not ticks, and integer division
                // truncates it: 4999 ms counts as 4 seconds.
                long elapsed = (System.currentTimeMillis() - task.taskStartTime) / 1000;

                // Проверка движения во время сбора
                if (isPlayerMoving(player)) {
                    player.displayClientMessage(
                            Component.literal("§c✖ Не двигайтесь во время сбора!"), true);
                    // Within this class, only this line resets the timer. Arriving on foot usually
                    // trips the movement check on the first in-range tick, so the countdown
                    // effectively starts once the player stands still.
                    task.taskStartTime = System.currentTimeMillis(); // Сброс таймера
                    return;
                }

                // With harvestTime 10, the bar shows 10 at elapsed 0 and down to 1 at elapsed 9,
                // and the harvest completes at elapsed 10.
                if (elapsed >= harvestTime) {
                    // Сбор завершён!
                    task.hasCrop = true;
                    // nextInt(11) yields 0 to 10, so the amount ranges from 5 to 15 inclusive.
                    task.amountCollected = 5 + new Random().nextInt(11); // 5-15

                    player.sendSystemMessage(Component.literal("§a✓ Собрано " +
                            task.amountCollected + " урожая!"));
                    player.displayClientMessage(
                            Component.literal("§a✓ Несите на мельницу!"), true);

                    // Звук завершения сбора
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1f, 1f);

                    // The task fields were edited directly rather than through a FarmManager
                    // method, so FarmManager is told its data changed.
                    fm.setDirty();
                } else {
                    // Показываем прогресс
                    int remaining = harvestTime - (int) elapsed;
                    // The action-bar line is overwritten every tick, so this countdown refreshes
                    // without filling the chat.
                    player.displayClientMessage(
                            Component.literal("§e⏳ Сбор урожая... " + remaining + " сек §c| НЕ ДВИГАЙТЕСЬ!"), true);
                }
            } else {
                // Passing true to displayClientMessage sends the text to the action bar instead of
                // chat, which is why repeating it each tick is acceptable.
                player.displayClientMessage(
                        Component.literal("§e🚶 Идите к точке сбора урожая!"), true);
            }
        }

        // ===== 2. ДОСТАВКА НА МЕЛЬНИЦУ =====
        if (task.targetMillSpot != null && task.hasCrop) {
            // Показываем частицы для доставки на мельницу
            showFarmParticles((ServerLevel) player.level(), task.targetMillSpot, "§6МЕЛЬНИЦА");

            // Section 2 reads the same task object that section 1 just changed. A player already
            // within 5 blocks of the mill can therefore harvest and deliver on the same tick.
            double distToMill = player.distanceToSqr(
                    task.targetMillSpot.getX() + 0.5,
                    task.targetMillSpot.getY() + 0.5,
                    task.targetMillSpot.getZ() + 0.5
            );

            // The mill uses the same 5-block squared radius as the crop spot.
            if (distToMill <= 25) { // 5 блоков
                // Сдача урожая на мельницу
                fm.addHarvest(task.amountCollected, player.getUUID());

                // This reward is calculated only for the message; the payout comes from
                // FarmManager when the shift ends. For example, 8 crops at a rewardPerCrop of 3
                // shows +24.
                int reward = task.amountCollected * ServerConfig.COMMON.farm.rewardPerCrop.get();
                player.sendSystemMessage(Component.literal("§a✓ Урожай сдан на мельницу! +" +
                        reward + "₽ (будет выплачено по окончании работы)"));
                player.displayClientMessage(
                        Component.literal("§a✓ Урожай сдан! Получите деньги у бригадира."), true);

                // Завершаем текущее задание
                fm.completeTask(player.getUUID());

                // Автоматически выдаём новое задание
                if (fm.startTask(player.getUUID())) {
                    player.sendSystemMessage(Component.literal("§a✓ Новое задание получено!"));
                }
            } else {
                player.displayClientMessage(
                        Component.literal("§e🚶 Несите урожай на мельницу!"), true);
            }
        }

        // ===== 3. ВСПОМОГАТЕЛЬНАЯ ЛОГИКА: ЕСЛИ НЕТ mill SPOT =====
        if (task.hasCrop && task.targetMillSpot == null) {
            // Альтернативный вариант - просто завершаем задание
            fm.completeTask(player.getUUID());

            // Автоматически выдаём новое задание
            if (fm.startTask(player.getUUID())) {
                // This point is reached only when a crop is held but no mill spot exists. The task
                // is replaced without calling addHarvest, so that crop is never recorded.
                player.sendSystemMessage(Component.literal("§a✓ Задание пересоздано!"));
            }
        }
    }

    // === ЧАСТИЦЫ ДЛЯ ФЕРМЫ ===
    private static void showFarmParticles(ServerLevel level, BlockPos pos, String label) {
        // The tick handler checks the spots for null before calling, so this guard only matters
        // for other callers.
        if (pos == null) return;

        // Светящийся столб
        for (int y = 0; y < 20; y += 2) {
            // x and z step through -3, -1, 1 and 3, giving a 4 by 4 grid of points around the
            // block centre.
            for (int x = -3; x <= 3; x += 2) {
                for (int z = -3; z <= 3; z += 2) {
                    // Only points on the square's edge pass this test: 16 grid points minus the 4
                    // inner ones leaves 12 per layer. With 10 layers (y from 0 to 18 in steps of
                    // 2), that is 120 particles per call, every tick.
                    if (Math.abs(x) == 3 || Math.abs(z) == 3) {
                        // Each call sends a single particle with no spread and a speed of 0.01, so
                        // it stays almost in place.
                        level.sendParticles(ParticleTypes.END_ROD,
                                pos.getX() + 0.5 + x,
                                pos.getY() + y,
                                pos.getZ() + 0.5 + z,
                                1, 0, 0, 0, 0.01);
                    }
                }
            }
        }

        // Счастливые частицы жителей
        for (int i = 0; i < 10; i++) {
            // The particles scatter up to 2 blocks from the centre horizontally and 5 to 15 blocks
            // above the spot, with a vertical spread and speed of 0.1.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 4,
                    pos.getY() + 5 + level.random.nextDouble() * 10,
                    pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 4,
                    1, 0, 0.1, 0, 0.1);
        }
    }

    // === ПРОВЕРКА ДВИЖЕНИЯ ===
    private static boolean isPlayerMoving(ServerPlayer player) {
        // Проверяем что игрок двигается (изменилась позиция)
        double dx = player.getX() - player.xo;
        // The position is compared with the previous tick's xo and zo, and only horizontally, so
        // jumping or falling does not count as moving.
        double dz = player.getZ() - player.zo;
        // The squared threshold of 0.001 means about 0.0316 blocks of horizontal travel per tick
        // counts as movement.
        return (dx * dx + dz * dz) > 0.001; // Небольшой порог для точности
    }
}
