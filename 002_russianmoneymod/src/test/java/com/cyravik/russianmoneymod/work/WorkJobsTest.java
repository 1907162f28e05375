/*
 * Plays each work job end to end on a freshly booted world and asserts on the printed chat, on
 * entities and blocks, and on the mod's data managers. Every test follows the same path: Work.boot
 * (sometimes rewriting config values first), join players, drive them with console lines through
 * Work.run, check the output, then host.stop(). To skip real waiting, several tests write timer
 * and flag fields on live order and task objects directly (stageStartTime, taskStartTime,
 * wasOnVehicle) instead of letting wall-clock time pass.
 */
package com.cyravik.russianmoneymod.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.data.FarmManager;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;
import com.cyravik.russianmoneymod.jobs.data.TransportOrder;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each work job played through the console on the booted mod, one test per job. */
class WorkJobsTest {
    /**
     * JUnit gives each test a new empty directory, so a world and its edited config never carry
     * over into the next test.
     */
    @TempDir
    Path dir;

    @Test
    void spawnCommandsAndEggsMakeTaggedForemenThatStayUnharmedAndStill() throws Exception {
        Host host = Work.boot(dir);
        host.join("Ivan");
        // Two taxi foremen are expected: one from /spawntaxi and one from the spawn egg used on
        // the block at 5 63 5.
        String out = Work.run(host, "op Ivan", "Ivan /spawnloader", "Ivan /spawnminer", "Ivan /spawnfarmer", "Ivan /spawntaxi",
                "Ivan give taxi_npc_spawn_egg", "Ivan hold taxi_npc_spawn_egg", "Ivan useblock 5 63 5");
        assertTrue(out.contains("Бригадир шахтёров заспавнен"), out);
        for (String tag : new String[] {"russianmoney_loader", "russianmoney_miner", "russianmoney_farm"}) {
            assertEquals(1, Work.withTag(host, tag).size(), tag);
        }
        assertEquals(2, Work.withTag(host, "russianmoney_taxi").size());
        // The egg stack was a single item, so using it once leaves the selected slot empty.
        assertTrue(host.player("Ivan").getInventory().getSelected().isEmpty(), "the egg is used up");
        // Not an operator: the spawn commands are refused.
        host.join("Petr");
        // Petr was never opped, so his /spawnloader must leave the loader count at 1.
        Work.run(host, "Petr /spawnloader");
        assertEquals(1, Work.withTag(host, "russianmoney_loader").size());

        // The egg-spawned foreman is found by its X of 5.5, the centre of block x=5, and it stands
        // at Y 64, one above the clicked block at 63.
        Villager egg = Work.withTag(host, "russianmoney_taxi").stream().filter(v -> v.getX() == 5.5).findFirst().orElseThrow();
        assertEquals(64.0, egg.getY());
        // Velocity is set by hand before the ticks so the test can show the foreman zeroes its own
        // movement rather than merely never being pushed.
        egg.setDeltaMovement(0.5, 0.5, 0.5);
        out = Work.run(host, "Ivan kill villager#" + egg.getId(), "tick 2");
        // The kill command and two ticks must leave it in the level at full health.
        assertTrue(Work.present(egg) && egg.getHealth() == egg.getMaxHealth(), out);
        assertEquals(5.5, egg.getX(), "it stays where it was spawned");
        assertEquals(0.0, egg.getDeltaMovement().x);
        assertEquals(0.0, egg.getDeltaMovement().y);
        host.stop();
    }

    @Test
    void loaderShiftCarriesBoxesAndPaysTheShiftInBanknotes() throws Exception {
        Host host = Work.boot(dir);
        host.join("Ivan");
        ServerPlayer ivan = host.player("Ivan");
        // The start block is at x=2 and the end block at x=4. Using the foreman starts the shift,
        // and using the start block hands over a box and applies slowness.
        Work.run(host, "op Ivan", "Ivan /spawnloader", "setblock 2 64 0 russianmoneymod:loader_start",
                "setblock 4 64 0 russianmoneymod:loader_end", "Ivan use Бригадир грузчиков", "Ivan useblock 2 64 0");
        assertTrue(ivan.getMainHandItem().getHoverName().getString().contains("Груз"));
        assertTrue(ivan.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        String out = Work.run(host, "Ivan useblock 4 64 0");
        // The first delivery pays 250, which is the level-1 reward that WorkRulesTest also shows.
        assertTrue(out.contains("+250₽ | Всего: 250₽"), out);
        assertFalse(ivan.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        out = Work.run(host, "Ivan useblock 2 64 0", "Ivan useblock 4 64 0", "Ivan use Бригадир грузчиков");
        // Two boxes make the shift total 500. The 150 in "2/150" matches the default first entry
        // of level_up_requirements, which WorkRulesTest replaces.
        assertTrue(out.contains("Смена завершена! +500₽") && out.contains("Прогресс: 2/150"), out);
        // The shift pay is expected as banknote items in the inventory, so the test sums the value
        // of each stack times its count over every slot; for example, the 500 could be made of any
        // mix of notes.
        int cash = 0;
        for (int i = 0; i < ivan.getInventory().getContainerSize(); i++) {
            cash += EconomyUtils.getValue(ivan.getInventory().getItem(i)) * ivan.getInventory().getItem(i).getCount();
        }
        assertEquals(500, cash);
        // The two boxes count toward the player's current loader level.
        assertEquals(2, LoaderProgressManager.get(ivan.level()).getBoxesInLevel(ivan.getUUID()));
        host.stop();
    }

    @Test
    void transportOrderGoesFromLoadZoneToPointAndPaysIntoTheBank() throws Exception {
        // The leading tab matters: "unload_time_seconds = 60" also contains "load_time_seconds =
        // 60", and String.replace changes every match, so without the tab the second edit would
        // find nothing and boot would throw.
        Host host = Work.boot(dir, "\tload_time_seconds = 60", "\tload_time_seconds = 5",
                "unload_time_seconds = 60", "unload_time_seconds = 5");
        ServerPlayer ivan = host.join("Ivan");
        // Transport orders are refused below loader level 3, as WorkRulesTest shows.
        LoaderProgressManager.get(ivan.level()).setLevel(ivan.getUUID(), 3);
        // This sets the load zone at x=100 and a delivery point "shop" worth 700 at x=200. Taking,
        // cancelling and taking again produces the cooldown message.
        String out = Work.run(host, "op Ivan", "Ivan tp 100 64 0", "Ivan /loadersetzone", "Ivan tp 200 64 0",
                "Ivan /loaderaddpoint shop 700", "Ivan /loadertake", "Ivan /loadercancel", "Ivan /loadertake");
        assertTrue(out.contains("ЗАКАЗ ПРИНЯТ") && out.contains("Заказ отменён") && out.contains("Новый заказ можно взять через"), out);
        TransportManager tm = TransportManager.get(ivan.level());
        // Clearing the cooldown lets the next /loadertake succeed.
        tm.removeCooldown(ivan.getUUID());
        // The player is still at x=200, outside the load zone, so the order stays waiting.
        Work.run(host, "Ivan /loadertake", "tick 20");
        TransportOrder order = tm.getActiveOrder(ivan.getUUID());
        assertEquals(TransportOrder.Stage.WAITING_FOR_LOAD, order.stage);
        Work.run(host, "Ivan tp 101 64 0", "tick 20");
        assertEquals(TransportOrder.Stage.LOADING, order.stage);
        // The stage timer is measured in wall-clock milliseconds, so backdating the start by 5000
        // passes the edited 5-second load time without sleeping.
        order.stageStartTime -= 5_000; // five seconds of loading
        Work.run(host, "tick 20");
        assertEquals(TransportOrder.Stage.DRIVING, order.stage);
        order.wasOnVehicle = true; // he rode there and got off at the point
        // x=201, z=1 is within reach of the shop point at 200 64 0, so the order moves from
        // DRIVING to UNLOADING.
        Work.run(host, "Ivan tp 201 64 1", "tick 40");
        assertEquals(TransportOrder.Stage.UNLOADING, order.stage);
        order.stageStartTime -= 5_000;
        out = Work.run(host, "tick 20", "Ivan /bank");
        // The 700 reward goes into the bank account rather than the inventory, and the finished
        // order is cleared.
        assertTrue(out.contains("Заказ выполнен") && out.contains("Баланс: 700₽"), out);
        assertNull(tm.getActiveOrder(ivan.getUUID()));
        host.stop();
    }

    @Test
    void minerShiftMinesSpotsThatComeBackAndSellsAtTheEnd() throws Exception {
        // The iron respawn time is cut to 10 s so that tick 200 below (10 s at 20 ticks per
        // second) is enough for the spot to come back.
        Host host = Work.boot(dir, "iron_respawn_seconds = 180", "iron_respawn_seconds = 10");
        ServerPlayer ivan = host.join("Ivan");
        String out = Work.run(host, "op Ivan", "Ivan /spawnminer", "setblock 3 64 0 russianmoneymod:mining_spot_iron",
                "setblock 3 64 1 russianmoneymod:mining_spot_gold", "Ivan break 3 64 0");
        // Without a shift the break is refused and the player is told to start a miner shift.
        assertTrue(out.contains("was not broken") && out.contains("Начните смену шахтёра"), out);
        out = Work.run(host, "Ivan use Бригадир шахтёров", "Ivan break 3 64 0", "Ivan break 3 64 1", "Ivan /sell");
        // At the default prices, iron 50 plus gold 150 gives a running total of 200, and /sell
        // sells both items for 200.
        assertTrue(out.contains("+150₽ (Золото) | Всего: 200₽") && out.contains("Продано 2 ресурсов на 200₽"), out);
        ServerLevel level = ivan.serverLevel();
        // A mined spot turns into air until it respawns.
        assertTrue(level.getBlockState(new BlockPos(3, 64, 0)).isAir());
        Work.run(host, "tick 200");
        assertEquals("mining_spot_iron", net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .getKey(level.getBlockState(new BlockPos(3, 64, 0)).getBlock()).getPath());
        out = Work.run(host, "Ivan break 3 64 0", "Ivan use Бригадир шахтёров", "Ivan /bank");
        // The third block is the respawned iron. Ending the shift sells it for 50, so the bank
        // holds the earlier 200 plus 50, which is 250.
        assertTrue(out.contains("Добыто блоков: 3") && out.contains("Продажа руды: 50₽") && out.contains("Баланс: 250₽"), out);
        assertTrue(ivan.getInventory().items.stream().allMatch(s -> s.isEmpty()));
        host.stop();
    }

    @Test
    void farmTaskHarvestsAtTheCropSpotAndPaysPerUnitAtTheMill() throws Exception {
        // Harvest time becomes 5 s and the pay becomes 3 per unit.
        Host host = Work.boot(dir, "harvest_time = 15", "harvest_time = 5", "reward_per_crop = 10", "reward_per_crop = 3");
        ServerPlayer ivan = host.join("Ivan");
        // The crop spot is at x=50, the mill at x=100 and the foreman at x=0. Using the foreman
        // gives the task, and standing at x=50 starts the harvest timer.
        String out = Work.run(host, "op Ivan", "Ivan /spawnfarmer", "Ivan tp 50 64 0", "Ivan /farmaddcrop",
                "Ivan tp 100 64 0", "Ivan /farmaddmill", "Ivan tp 0 64 0", "Ivan use Бригадир фермеров", "Ivan tp 50 64 0", "tick 2");
        assertTrue(out.contains("РАБОТА НА ФЕРМЕ") && out.contains("Сбор урожая... 5 сек"), out);
        FarmManager fm = FarmManager.get(ivan.level());
        FarmManager.ActiveFarmTask task = fm.getActiveTask(ivan.getUUID());
        assertFalse(task.hasCrop);
        // The harvest check uses wall-clock milliseconds, so backdating by 5000 completes the
        // edited 5-second harvest on the next tick.
        task.taskStartTime -= 5_000; // five seconds standing at the spot
        Work.run(host, "tick 1");
        assertTrue(task.hasCrop);
        // The amount gathered is read from the task rather than fixed, and every expected sum is
        // derived from it; for example, 7 units would pay 21.
        int units = task.amountCollected;
        out = Work.run(host, "Ivan tp 100 64 0", "tick 1", "Ivan tp 0 64 0", "Ivan use Бригадир фермеров", "Ivan /bank");
        assertTrue(out.contains("Урожай сдан на мельницу! +" + units * 3 + "₽") && out.contains("Новое задание получено"), out);
        assertTrue(out.contains("Баланс: " + units * 3 + "₽") && out.contains("Всего собрано на ферме: " + units + "/500"), out);
        // Handing in at the mill and returning to the foreman clears the task, and the units are
        // added to the farm-wide total.
        assertNull(fm.getActiveTask(ivan.getUUID()));
        assertEquals(units, fm.getTotalHarvested());
        host.stop();
    }

    @Test
    void taxiRoutePaysEachPointReached() throws Exception {
        // Each reached point should pay 40 instead of the default 100.
        Host host = Work.boot(dir, "reward_per_point = 100", "reward_per_point = 40");
        host.join("Ivan");
        // Route "city" gets point a at x=50 and point b at x=100. Being one block off each point
        // (z=1) still counts as reaching it.
        String out = Work.run(host, "op Ivan", "Ivan /taxiroute city", "Ivan tp 50 64 0", "Ivan /taxiaddpoint city a",
                "Ivan tp 100 64 0", "Ivan /taxiaddpoint city b", "Ivan tp 0 64 0", "Ivan /spawntaxi",
                "Ivan use Бригадир таксистов", "Ivan tp 50 64 1", "tick 1", "Ivan tp 100 64 1", "tick 1",
                "Ivan use Бригадир таксистов", "Ivan /bank");
        assertTrue(out.contains("Точка 1 пройдена! +40₽") && out.contains("Маршрут пройден"), out);
        // Two points at 40 each give a bank balance of 80 after the route ends.
        assertTrue(out.contains("Точек пройдено: 2") && out.contains("Баланс: 80₽"), out);
        host.stop();
    }

    @Test
    void removersTakeAwayModNpcsAndUnbreakableModBlocksOnly() throws Exception {
        Host host = Work.boot(dir);
        ServerPlayer ivan = host.join("Ivan");
        // This places one mod foreman, one police chief from its egg, one plain villager, an ATM
        // block and a mining spot, so the removers can be checked against both mod and non-mod
        // targets.
        Work.run(host, "op Ivan", "Ivan /spawnminer", "Ivan give police_chief_spawn_egg", "Ivan hold police_chief_spawn_egg",
                "Ivan useblock 8 63 5", "spawn villager 9 64 5", "setblock 1 64 0 russianmoneymod:atm",
                "setblock 2 64 0 russianmoneymod:mining_spot_iron");
        Villager miner = Work.withTag(host, "russianmoney_miner").get(0);
        PoliceNPC chief = (PoliceNPC) ivan.serverLevel().getAllEntities().stream().filter(e -> e instanceof PoliceNPC).findFirst().orElseThrow();
        // The plain villager is the one with no tags that is not a PoliceNPC, which keeps it from
        // being confused with the tagged foreman or the chief.
        Villager plain = (Villager) ivan.serverLevel().getAllEntities().stream()
                .filter(e -> e instanceof Villager v && v.getTags().isEmpty() && !(e instanceof PoliceNPC)).findFirst().orElseThrow();
        String out = Work.run(host, "Ivan hold npc_remover", "Ivan use villager#" + miner.getId(),
                "Ivan use police_npc#" + chief.getId(), "Ivan use villager#" + plain.getId());
        assertFalse(Work.present(miner) || Work.present(chief), out);
        // The NPC remover refuses an ordinary villager and leaves it in the world.
        assertTrue(Work.present(plain) && out.contains("Это не NPC мода"), out);
        out = Work.run(host, "Ivan hold block_remover", "Ivan useblock 1 64 0", "Ivan useblock 2 64 0");
        // The block remover removes the ATM but leaves the mining spot in place.
        assertTrue(ivan.serverLevel().getBlockState(new BlockPos(1, 64, 0)).isAir(), out);
        assertNotNull(ivan.serverLevel().getBlockState(new BlockPos(2, 64, 0)).getBlock());
        assertFalse(ivan.serverLevel().getBlockState(new BlockPos(2, 64, 0)).isAir(), out);
        host.stop();
    }
}
