/*
 * Checks the rules beneath the jobs by calling the data managers directly and by running console
 * lines on a freshly booted world. Config values are shrunk or changed through Work.boot so that
 * limits are reached in a few steps. Live order and task objects are backdated or flagged by hand
 * to step through timed stages. Each test stops its host at the end.
 */
package com.cyravik.russianmoneymod.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.cyravik.russianmoneymod.jobs.data.FarmManager;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.TaxiManager;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;
import com.cyravik.russianmoneymod.jobs.data.TransportOrder;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the work jobs rest on: loader levels, cargo rules, farm timing, taxi points, prices, order stages. */
class WorkRulesTest {
    @TempDir
    Path dir;

    @Test
    void loaderLevelsPayTheRewardOfTheLevelReachedAndLevelThreeIsAnnounced() throws Exception {
        // The requirements become 2 boxes to reach level 2 and then 1 more box to reach level 3,
        // so every level change happens within four deliveries.
        Host host = Work.boot(dir, "level_up_requirements = [150, 300]", "level_up_requirements = [2, 1]");
        ServerPlayer ivan = host.join("Ivan");
        LoaderProgressManager mgr = LoaderProgressManager.get(ivan.level());
        UUID id = ivan.getUUID();
        // The return value is the box's pay: 250 at level 1, 300 for the box that reaches level 2,
        // and 400 once at level 3.
        assertEquals(250, mgr.addDeliveredBox(id));
        assertEquals(300, mgr.addDeliveredBox(id), "the box that levels up pays the new level's reward");
        assertEquals(2, mgr.getLevel(id));
        // The box that reaches level 3 returns -3 instead of a sum, which marks the announcement
        // and pays nothing.
        assertEquals(-3, mgr.addDeliveredBox(id), "reaching level 3 pays nothing and is announced");
        assertEquals(400, mgr.addDeliveredBox(id));
        assertEquals(3, mgr.getLevel(id));
        // setLevel clamps to the range 1..3, so 9 becomes 3 and 0 becomes 1.
        mgr.setLevel(id, 9);
        assertEquals(3, mgr.getLevel(id));
        mgr.setLevel(id, 0);
        assertEquals(1, mgr.getLevel(id));
        String out = Work.run(host, "Ivan /loadertake");
        // At level 1, /loadertake is refused with a message naming level 3 and the player's own
        // level.
        assertTrue(out.contains("доступна с 3-го уровня") && out.contains("ваш уровень: 1"), out);
        // At level 2 with a requirement of 1, the single box delivered below reaches level 3.
        mgr.setLevel(id, 2);
        out = Work.run(host, "op Ivan", "Ivan /spawnloader", "setblock 2 64 0 russianmoneymod:loader_start",
                "setblock 4 64 0 russianmoneymod:loader_end", "Ivan use Бригадир грузчиков", "Ivan useblock 2 64 0", "Ivan useblock 4 64 0");
        assertTrue(out.contains("3-Й УРОВЕНЬ"), out);
        assertFalse(ivan.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the level-3 box lifts the slowness too");
        host.stop();
    }

    @Test
    void cargoIsOneBoxAtATimeForEmptyHandsAndOnlyTheOwnBoxIsPaid() throws Exception {
        Host host = Work.boot(dir);
        ServerPlayer ivan = host.join("Ivan");
        host.join("Petr");
        // The first use of the start block comes before the shift starts. Holding a stick is then
        // refused, an empty hand takes a box, and a second box is refused while one is already
        // carried.
        String out = Work.run(host, "op Ivan", "Ivan /spawnloader", "setblock 2 64 0 russianmoneymod:loader_start",
                "setblock 4 64 0 russianmoneymod:loader_end", "Ivan useblock 2 64 0", "Ivan use Бригадир грузчиков",
                "Ivan hold stick", "Ivan useblock 2 64 0", "Ivan hold 1", "Ivan useblock 2 64 0", "Ivan useblock 2 64 0");
        assertTrue(out.contains("Освободи руки") && out.contains("Ящик взят") && out.contains("У тебя уже есть ящик"), out);
        assertEquals(1, ivan.getInventory().items.stream().filter(s -> s.getHoverName().getString().contains("Груз")).count());
        // Petr on shift holding Ivan's box gets nothing for it.
        Work.run(host, "Petr use Бригадир грузчиков");
        // Petr gets a copy of Ivan's box while on his own shift, so the delivery tests that a box
        // is paid only to its owner.
        host.player("Petr").setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ivan.getMainHandItem().copy());
        out = Work.run(host, "Petr useblock 4 64 0", "Petr use Бригадир грузчиков");
        assertFalse(out.contains("+250₽"), out);
        assertTrue(out.contains("[Petr] Смена завершена"), out);
        // Ending the shift takes the box away, so the next shift gets a new one.
        out = Work.run(host, "Ivan use Бригадир грузчиков", "Ivan use Бригадир грузчиков", "Ivan useblock 2 64 0");
        assertTrue(out.contains("Ящик взят"), out);
        host.stop();
    }

    @Test
    void farmHarvestNeedsTheSpotAndStillnessAndCancelDropsTheEarnings() throws Exception {
        Host host = Work.boot(dir);
        ServerPlayer ivan = host.join("Ivan");
        // /farmstart is refused until both the crop spot and the mill exist, and a second start
        // while a task is active is refused.
        String out = Work.run(host, "op Ivan", "Ivan /farmstart", "Ivan tp 50 64 0", "Ivan /farmaddcrop",
                "Ivan tp 100 64 0", "Ivan /farmaddmill", "Ivan /farmstart", "Ivan /farmstart");
        assertTrue(out.contains("Ферма ещё не настроена") && out.contains("У вас уже есть задание"), out);
        FarmManager fm = FarmManager.get(ivan.level());
        FarmManager.ActiveFarmTask task = fm.getActiveTask(ivan.getUUID());
        // The timer is backdated by a full minute, yet the player is still at x=100, so nothing
        // may be gathered.
        task.taskStartTime -= 60_000;
        out = Work.run(host, "tick 1");
        assertTrue(out.contains("Идите к точке сбора") && !task.hasCrop, "away from the spot nothing is gathered: " + out);
        // x=52 still counts as the crop spot, but because the player moved there the harvest timer
        // restarts.
        out = Work.run(host, "Ivan tp 52 64 0", "tick 1");
        assertTrue(out.contains("Не двигайтесь") && !task.hasCrop, out);
        assertTrue(System.currentTimeMillis() - task.taskStartTime < 5_000, "moving restarts the harvest time");
        Work.run(host, "tick 1");
        // The restarted timer is under 5 s old, short of the default 15 s.
        assertFalse(task.hasCrop, "harvest_time (15 s) has not passed");

        fm.addHarvest(4, ivan.getUUID());
        // At the default reward of 10 per unit, 4 units are worth 40.
        assertEquals(40, fm.getEarnedMoney(ivan.getUUID()));
        out = Work.run(host, "Ivan /farmcancel", "Ivan /farmcancel");
        assertTrue(out.contains("Задание отменено") && out.contains("У вас нет задания"), out);
        // A second /farmcancel finds no task, and the cancelled earnings are not kept.
        assertEquals(0, fm.getEarnedMoney(ivan.getUUID()));
        fm.addHarvest(496, ivan.getUUID());
        // The 4 cancelled units still count in the farm total, so 496 more brings it to exactly
        // the goal of 500.
        assertEquals(500, fm.getCurrentHarvest(), "the goal of 500 stays for transport");
        assertEquals(500, fm.getTotalHarvested());
        assertTrue(Work.run(host, "tick 1").contains("ФЕРМА ГОТОВА К ВЫВОЗУ"));
        host.stop();
    }

    @Test
    void taxiNeedsTwoPointsAndALostPointCancelsTheTripUnpaid() throws Exception {
        Host host = Work.boot(dir);
        host.join("Ivan");
        host.join("Petr");
        // Petr's /taxiroute fails because he is not opped. With one point, /taxitake is refused.
        // Removing point 2 is reported as an error, and the later take still works with both
        // points.
        String out = Work.run(host, "op Ivan", "Petr /taxiroute city", "Ivan /taxiroute city", "Ivan tp 50 64 0",
                "Ivan /taxiaddpoint city a", "Ivan /taxitake", "Ivan tp 100 64 0", "Ivan /taxiaddpoint city b",
                "Ivan /taxiremovepoint city 2", "Ivan tp 0 64 0", "Ivan /taxitake", "Ivan tp 50 64 1", "tick 1");
        assertTrue(out.contains("минимум 2 точки") && out.contains("Ошибка удаления") && out.contains("Точка 1 пройдена"), out);
        TaxiManager tm = TaxiManager.get(host.player("Ivan").level());
        assertEquals(1, tm.getRouteNames().size(), "Petr is no operator");
        // Removing point 1 mid-trip makes the next tick cancel the order. /taxiend then finds no
        // order, and /bank shows no account exists, so the point passed earlier was never paid in.
        out = Work.run(host, "Ivan /taxiremovepoint city 1", "tick 1", "Ivan /taxiend", "Ivan /bank");
        assertTrue(out.contains("Ошибка маршрута! Заказ отменён") && out.contains("нет активного заказа"), out);
        assertTrue(out.contains("нет банковского счета"), "nothing was paid in: " + out);
        host.stop();
    }

    @Test
    void sellPaysTheConfiguredPricesOnShiftOnly() throws Exception {
        // The new prices give 3×7 + 2×11 + 1×13 = 56 for the six items given below.
        Host host = Work.boot(dir, "iron_price = 50", "iron_price = 7", "gold_price = 150", "gold_price = 11",
                "diamond_price = 500", "diamond_price = 13");
        ServerPlayer ivan = host.join("Ivan");
        String out = Work.run(host, "op Ivan", "Ivan /spawnminer", "Ivan give mined_iron 3", "Ivan give mined_gold 2",
                "Ivan give mined_diamond", "Ivan /sell");
        assertTrue(out.contains("Вы не на смене шахтёра"), out);
        // The refused sale leaves the iron stack in slot 0 untouched.
        assertEquals(3, ivan.getInventory().getItem(0).getCount(), "a refused sale takes nothing");
        out = Work.run(host, "Ivan use Бригадир шахтёров", "Ivan /sell", "Ivan /sell", "Ivan /bank");
        // On shift, the first /sell pays 56 into the bank and the second finds nothing left to
        // sell.
        assertTrue(out.contains("Продано 6 ресурсов на 56₽") && out.contains("нет добытых ресурсов") && out.contains("Баланс: 56₽"), out);
        host.stop();
    }

    @Test
    void orderStagesWaitForZonesAndAnAbandonedVehicleCancelsTheOrder() throws Exception {
        Host host = Work.boot(dir, "vehicle_escape_time = 120", "vehicle_escape_time = 10");
        ServerPlayer ivan = host.join("Ivan");
        UUID id = ivan.getUUID();
        LoaderProgressManager.get(ivan.level()).setLevel(id, 3);
        String out = Work.run(host, "op Ivan", "Ivan /loadertake", "Ivan tp 100 64 0", "Ivan /loadersetzone", "Ivan /loadertake");
        // Without a load zone the order is refused first. After the zone is set, it is refused
        // again because there are no delivery points.
        assertTrue(out.contains("Зона погрузки ещё не настроена") && out.contains("Нет точек доставки"), out);
        TransportManager tm = TransportManager.get(ivan.level());
        Work.run(host, "Ivan tp 200 64 0", "Ivan /loaderaddpoint shop 700", "Ivan /loaderaddpoint shop 800", "Ivan /loadertake");
        // Adding "shop" a second time with 800 keeps the first reward of 700.
        assertEquals(700, tm.getDeliveryPoint("shop").reward, "a point is never overwritten");
        TransportOrder order = tm.getActiveOrder(id);
        // Even with the timer backdated ten minutes, the stage cannot leave WAITING_FOR_LOAD while
        // the player is outside the zone.
        order.stageStartTime -= 600_000;
        Work.run(host, "tick 20");
        assertEquals(TransportOrder.Stage.WAITING_FOR_LOAD, order.stage, "outside the load zone nothing loads");
        Work.run(host, "Ivan tp 100 64 0", "tick 20", "tick 20");
        assertEquals(TransportOrder.Stage.LOADING, order.stage, "load_time_seconds (60) has not passed");
        // Backdating by the default 60 s ends loading, and leaving the zone to x=150 moves the
        // order to DRIVING.
        order.stageStartTime -= 60_000;
        Work.run(host, "Ivan tp 150 64 0", "tick 20");
        assertEquals(TransportOrder.Stage.DRIVING, order.stage);
        // With wasOnVehicle set and the player on foot away from any point, the next tick starts
        // the escape countdown, using the edited 10 s.
        order.wasOnVehicle = true;
        out = Work.run(host, "tick 20");
        assertEquals(TransportOrder.Stage.VEHICLE_ESCAPE, order.stage, out);
        assertTrue(out.contains("Вернитесь в транспорт! У вас 10 сек"), out);
        // Once the 10 s have passed, the order is cancelled for abandoning the vehicle and the
        // cooldown blocks a new take.
        order.stageStartTime -= 10_000;
        out = Work.run(host, "tick 20", "Ivan /loadertake");
        assertTrue(out.contains("вы бросили транспорт") && out.contains("Новый заказ можно взять через"), out);
        assertNull(tm.getActiveOrder(id));
        host.stop();
    }
}
