/*
 * Runs a taxi job: right-clicking a villager tagged "russianmoney_taxi" toggles a trip on the
 * first stored route, and a per-tick handler guides the player through that route's points. Trip
 * state lives in TaxiManager, keyed by player UUID. The interaction handler creates or ends a
 * trip. The tick handler draws particles at the current point, pays the configured reward on
 * arrival, advances currentPointIndex and marks the manager dirty. Ending a trip deposits the
 * accumulated earnings to the bank before the trip is cancelled.
 */
package com.cyravik.russianmoneymod.jobs.event;

import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.data.TaxiManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class TaxiJob {

    /**
     * Взаимодействие с NPC-таксистом через ПКМ
     */
    @SubscribeEvent
    public static void onNpcInteract(PlayerInteractEvent.EntityInteract event) {
        // Проверяем, что это Villager с правильным тегом
        if (!(event.getTarget() instanceof Villager villager)) return;
        // Only villagers carrying this exact tag act as the taxi NPC; any other entity leaves the
        // interaction untouched.
        if (!villager.getTags().contains("russianmoney_taxi")) return;

        // The rest runs only when the interacting entity is a ServerPlayer, so trip state changes
        // only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The tick handler fetches the same manager, so a trip started here is seen by
        // onPlayerTick on the next tick.
        TaxiManager tm = TaxiManager.get(player.level());

        // Если уже есть активный рейс — завершаем работу
        if (tm.hasActiveTrip(player.getUUID())) {
            // The same right-click toggles the job, so clicking again mid-route ends it and pays
            // whatever was earned so far.
            endTaxiWork(player, tm);
        } else {
            // Начинаем работу
            startTaxiWork(player, tm);
        }
    }

    /**
     * Validates that a usable route exists, asks the manager to create the trip, then reports the
     * route and point count to the player.
     */
    private static void startTaxiWork(ServerPlayer player, TaxiManager tm) {
        // Проверяем, есть ли маршруты
        if (tm.getRouteNames().isEmpty()) {
            player.sendSystemMessage(Component.literal("§c✖ Нет доступных маршрутов!"));
            return;
        }

        // Берем первый маршрут из списка
        String routeName = tm.getFirstRoute();

        // Проверяем, что маршрут содержит хотя бы 2 точки
        if (routeName == null || tm.getPointCount(routeName) < 2) {
            // Reached when the first route is null or has 0 or 1 points; no trip is created in
            // that case.
            player.sendSystemMessage(Component.literal("§c✖ Маршрут должен содержать минимум 2 точки!"));
            return;
        }

        // Начинаем поездку
        if (tm.startTrip(player.getUUID())) {
            // Fetched only after startTrip returned true; routeName and totalPoints are read
            // straight from the trip object.
            TaxiManager.ActiveTaxiTrip trip = tm.getActiveTrip(player.getUUID());

            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§a§l╔═══════════════════════════════════╗"));
            player.sendSystemMessage(Component.literal("§a§l║        ЗАКАЗ ПРИНЯТ!               ║"));
            player.sendSystemMessage(Component.literal("§a§l╚═══════════════════════════════════╝"));
            player.sendSystemMessage(Component.literal(" §fМаршрут: §e" + trip.routeName));
            player.sendSystemMessage(Component.literal(" §fТочек: §e" + trip.totalPoints));
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal(" §7Езжайте к первой точке!"));
            player.sendSystemMessage(Component.literal(" §e/taxiend §7- завершить заказ"));
            player.sendSystemMessage(Component.literal(" §e/taxicancel §7- отменить заказ"));
            player.sendSystemMessage(Component.literal(""));

            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.VILLAGER_YES,
                    SoundSource.PLAYERS, 1f, 1f);
        } else {
            player.sendSystemMessage(Component.literal("§c✖ Не удалось начать заказ"));
        }
    }

    /**
     * Reads earnings and completed points while the trip still exists, pays them out, and only
     * then cancels the trip.
     */
    private static void endTaxiWork(ServerPlayer player, TaxiManager tm) {
        // Получаем заработанные деньги
        int earned = tm.getEarnedMoney(player.getUUID());
        int points = tm.getCompletedPoints(player.getUUID());

        // Выдаем деньги на банковский счёт
        if (earned > 0) {
            // A trip ended before reaching any point has 0 earned, so the bank call is skipped and
            // only the summary is shown.
            EconomyUtils.depositToBank(player, earned);
        }

        // Завершаем рейс
        tm.cancelTrip(player.getUUID());

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("§a§l╔═══════════════════════════════════╗"));
        player.sendSystemMessage(Component.literal("§a§l║        ЗАКАЗ ЗАВЕРШЁН!             ║"));
        player.sendSystemMessage(Component.literal("§a§l╚═══════════════════════════════════╝"));
        player.sendSystemMessage(Component.literal(" §fТочек пройдено: §e" + points));
        player.sendSystemMessage(Component.literal(" §fЗаработано: §a" + earned + "₽"));
        if (earned > 0) {
            player.sendSystemMessage(Component.literal(" §7Деньги зачислены на банковский счёт."));
        }
        player.sendSystemMessage(Component.literal(""));

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 1f, 1f);
    }

    /**
     * Проверка нахождения у точек каждый тик
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Runs every tick for each player; the code past the early returns only does work for
        // players with an active trip.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        TaxiManager tm = TaxiManager.get(player.level());
        TaxiManager.ActiveTaxiTrip trip = tm.getActiveTrip(player.getUUID());

        if (trip == null) return;

        // Проверяем, не завершил ли уже весь маршрут
        if (trip.currentPointIndex >= trip.totalPoints) {
            // Все точки пройдены, нужно завершить у NPC
            player.displayClientMessage(Component.literal("§a🎉 Маршрут пройден! Завершите заказ у NPC или через §e/taxiend"), true);
            // Once every point is reached, this reminder repeats each tick until the trip is
            // ended, and no further reward is paid.
            return;
        }

        // Получаем текущую точку
        TaxiManager.TaxiPoint point = tm.getPoint(trip.routeName, trip.currentPointIndex);
        if (point == null) {
            // If the route has no point at the current index, the trip is cancelled without
            // depositing the money already earned.
            tm.cancelTrip(player.getUUID());
            player.sendSystemMessage(Component.literal("§c✖ Ошибка маршрута! Заказ отменён."));
            return;
        }

        // Спавним частицы на текущей точке
        spawnPointParticles((ServerLevel) player.level(), point.pos,
                trip.currentPointIndex + 1, trip.totalPoints, point.name);

        // Проверяем расстояние до точки (5 блоков)
        double distance = player.distanceToSqr(
                point.pos.getX() + 0.5,
                point.pos.getY() + 0.5,
                point.pos.getZ() + 0.5
        );

        // The squared distance is measured to the block centre, so 25 means within 5 blocks; an
        // offset of (3, 4, 0) gives exactly 25 and counts as arrived.
        if (distance <= 25) { // 5 блоков
            // Точка пройдена!
            trip.pointsCompleted++;
            // The reward is read from the config on each arrival, so a config change applies to
            // the next point reached.
            int reward = ServerConfig.COMMON.taxi.rewardPerPoint.get();
            tm.addEarnedMoney(player.getUUID(), reward);

            player.displayClientMessage(Component.literal(
                    "§a✓ Точка " + (trip.currentPointIndex + 1) + " пройдена! +" + reward + "₽"), true);

            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS, 1f, 1f);

            // Переходим к следующей точке
            trip.currentPointIndex++;

            // Сохраняем изменения
            tm.setDirty();

            // Only the tick that reaches the last point sends this chat message; later ticks stop
            // at the completion check near the top.
            if (trip.currentPointIndex >= trip.totalPoints) {
                player.sendSystemMessage(Component.literal("§a🎉 Маршрут пройден! Завершите заказ у NPC или через §e/taxiend"));
            } else {
                player.displayClientMessage(Component.literal(
                        "§e🚗 Едем к следующей точке... (" + (trip.currentPointIndex + 1) + "/" + trip.totalPoints + ")"), true);
            }
        } else {
            // Показываем расстояние до точки в ActionBar
            int dist = (int) Math.sqrt(distance);
            // The distance is truncated, not rounded: a squared distance of 30 gives about 5.47,
            // shown as 5 m.
            player.displayClientMessage(Component.literal(
                    "§f🚕 До точки " + (trip.currentPointIndex + 1) + " (" + point.name + "): §e" + dist + " м"), true);
        }
    }

    /**
     * Called every tick for the current point, so every particle below is sent again each tick
     * while the player drives.
     */
    private static void spawnPointParticles(ServerLevel level, BlockPos pos,
                                            int pointNum, int totalPoints, String pointName) {
        // Столб света из частиц
        for (int y = 0; y < 20; y += 2) {
            // x and z take the values -3, -1, 1 and 3. The edge test drops the four inner (±1, ±1)
            // cells, leaving 12 positions per layer. With 10 layers (y = 0 to 18), that makes 120
            // END_ROD particles forming a square column.
            for (int x = -3; x <= 3; x += 2) {
                for (int z = -3; z <= 3; z += 2) {
                    if (Math.abs(x) == 3 || Math.abs(z) == 3) {
                        level.sendParticles(ParticleTypes.END_ROD,
                                pos.getX() + 0.5 + x,
                                pos.getY() + y,
                                pos.getZ() + 0.5 + z,
                                1, 0, 0, 0, 0.01);
                    }
                }
            }
        }

        // Фейерверки
        for (int i = 0; i < 15; i++) {
            // 15 sparks scattered within ±1.5 blocks of the centre horizontally and 12 to 20
            // blocks above the point.
            level.sendParticles(ParticleTypes.FIREWORK,
                    pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 3,
                    pos.getY() + 12 + level.random.nextDouble() * 8,
                    pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 3,
                    1, 0, 0.1, 0, 0.1);
        }

        // Зелёные искры
        for (int i = 0; i < 8; i++) {
            // 8 particles within ±1 block horizontally and 8 to 14 blocks above the point, below
            // the firework band.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 2,
                    pos.getY() + 8 + level.random.nextDouble() * 6,
                    pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 2,
                    1, 0, 0.1, 0, 0.1);
        }
    }
}
