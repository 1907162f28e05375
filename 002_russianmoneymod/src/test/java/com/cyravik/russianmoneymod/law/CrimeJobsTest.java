/*
 * Checks the crime side of the game end to end: wanted stars from kills, tying with rope,
 * lockpicks against handcuffs, escape through the prison wall and door, the jail timer, and the
 * police compass. boot rewrites the server config from pairs of strings, reloads it and joins an
 * op named Admin, so any config edit is in place before the test runs. stars reads the wanted
 * level the server holds, and starsOnHud counts star images on the rendered client HUD. Comparing
 * the two shows whether a change reached the client. Output is read through JailJobsTest.run,
 * which joins a command's lines into one string.
 */
package com.cyravik.russianmoneymod.law;

import static com.cyravik.russianmoneymod.law.JailJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyravik.russianmoneymod.bandit.BanditManager;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.item.LockpickItem;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Wanted stars, rope, lockpicks, prison wall and door, jail timers and the police compass. */
class CrimeJobsTest {
    /**
     * A new world directory is made for each test.
     */
    @TempDir
    Path dir;

    /**
     * The edits come in pairs: edits[i] is replaced by edits[i + 1]. An odd count throws
     * ArrayIndexOutOfBoundsException at the missing partner, and a pair whose first text is absent
     * changes nothing without any error.
     */
    Host boot(String... edits) throws Exception {
        Host host = Host.boot(dir.resolve("world"));
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        String text = Files.readString(file);
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        // With no edits the file is written back unchanged.
        Files.writeString(file, text);
        // The reload comes after the write, so the server runs with the edited values from the
        // first command on.
        host.reloadConfigs();
        host.join("Admin");
        host.run("op Admin");
        return host;
    }

    static int stars(Host host, String name) {
        ServerPlayer p = host.player(name);
        WantedSystem.WantedPlayer w = WantedSystem.get(p.level()).getWanted(p.getUUID());
        // A player with no wanted entry counts as 0 stars, not as an error.
        return w == null ? 0 : w.level.getLevel();
    }

    static long starsOnHud(Host host, String name) {
        // The count is taken from the client render, not from server data, so it only matches
        // stars when the level has been sent.
        return Minecraft.renderHud(host.player(name)).stream().filter(l -> l.contains("star.png")).count();
    }

    @Test
    void killsChangeWantedStarsAndTheLevelReachesTheClient() throws Exception {
        Host host = boot();
        host.join("Cop");
        host.join("Bob");
        host.join("Vic");
        // A cell must exist so that killing a wanted player can send him to jail later in this
        // test.
        host.run("Admin /jailadmin createcell c1 Cell");
        host.run("Admin /police join Cop");
        // Killing a civilian gives the first star.
        assertTrue(run(host, "Bob kill Vic").contains("получили 1 звезду розыска"));
        assertEquals(1, stars(host, "Bob"));
        assertTrue(run(host, "Bob kill Cop").contains("УБИТ ПОЛИЦЕЙСКИЙ"));
        // Killing an officer raises Bob from 1 to 4 stars, and the HUD shows the same 4 without
        // any tick.
        assertEquals(4, stars(host, "Bob"));
        assertEquals(4, starsOnHud(host, "Bob"));
        assertTrue(run(host, "Cop kill Vic").contains("ПРЕВЫШЕНИЕ ПОЛНОМОЧИЙ"));
        // An officer who kills a civilian gets 2 stars himself.
        assertEquals(2, stars(host, "Cop"));
        // An officer who kills a wanted player jails him for 45 minutes, and both the server level
        // and the HUD drop to 0.
        assertTrue(run(host, "Cop kill Bob").contains("Преступник нейтрализован и отправлен в тюрьму на 45 мин"));
        assertEquals(0, stars(host, "Bob"));
        assertEquals(0, starsOnHud(host, "Bob"));
        host.run("Admin /su Vic 5 x");
        // Vic leaves while at 5 stars, so the only way his HUD can show them after rejoining is a
        // sync at login.
        host.run("leave Vic");
        WantedSystem.get(host.player("Admin").level()).removeWanted(null, host.player("Admin"));
        host.join("Vic");
        assertEquals(5, starsOnHud(host, "Vic"), "synced on login");
        host.stop();
    }

    @Test
    void ropeTiesLeadsRefusesAndUnties() throws Exception {
        // Each wait is cut to one second and each untie chance is set to 100%, so the timed unties
        // finish in one wait and never fail by chance.
        Host host = boot("untie_time_seconds = 15", "untie_time_seconds = 1",
                "untie_chance_percent = 7", "untie_chance_percent = 100",
                "scissors_untie_time_seconds = 5", "scissors_untie_time_seconds = 1");
        ServerPlayer bandit = host.join("Bandit");
        ServerPlayer vic = host.join("Vic");
        host.run("Vic tp 1 64 0");
        host.run("Bandit give russianmoneymod:rope 4");
        host.run("Bandit hold russianmoneymod:rope");
        assertTrue(run(host, "Bandit use Vic").contains("[Vic]"));
        // Being tied is stored as the rm_tied flag in the player's persistent data.
        assertTrue(vic.getPersistentData().getBoolean("rm_tied"));
        // Using the rope on an already tied player unties him, so the next line ties him again for
        // the rest of the test.
        assertTrue(run(host, "Bandit use Vic").contains("Вы развязали Vic"));
        assertFalse(BanditManager.isTied(vic));
        host.run("Bandit use Vic");

        host.run("Vic give minecraft:stick");
        host.run("Vic hold minecraft:stick");
        assertTrue(run(host, "Vic use").contains("Вы связаны! Не можете использовать предметы!"));
        // A tied player's attack is canceled, as well as his item use.
        assertTrue(run(host, "Vic kill Bandit").contains("attack on Bandit was canceled"));
        host.run("Bandit hold 8");
        // Using Vic while not holding the rope starts leading him instead of tying.
        host.run("Bandit use Vic");
        assertTrue(BanditManager.isFollowing(vic));
        host.run("Bandit tp 0 64 20");
        host.run("tick 2");
        // After Bandit moves 20 blocks, two ticks are enough for the tick handler to bring Vic
        // within one block.
        assertTrue(vic.distanceTo(bandit) < 1.0, "BanditTickHandler pulls the victim");

        host.run("Vic hold 8");
        // A tied player can start freeing himself with the item in the selected slot.
        assertTrue(run(host, "Vic use").contains("Освобождение... 1 сек"));
        host.run("wait 1");
        // The one-second wait lets the timer run out, and the ticks let the handler act on it.
        host.run("tick 2");
        assertFalse(BanditManager.isTied(vic), String.join("\n", host.lastOutput()));

        host.run("Bandit hold russianmoneymod:rope");
        host.run("Bandit use Vic");
        // Medic is placed beside Vic, who was pulled to about (0, 64, 20).
        host.join("Medic").teleportTo(0.5, 64, 21);
        host.run("Medic give minecraft:shears");
        host.run("Medic hold minecraft:shears");
        // Shears free another player on their own timer, which is set to 1 s.
        assertTrue(run(host, "Medic use Vic").contains("Освобождение ножницами... 1 сек"));
        host.run("wait 1");
        host.run("tick 2");
        assertFalse(BanditManager.isTied(vic));
        host.stop();
    }

    @Test
    void lockpickPickpocketFreesACuffedPlayer() throws Exception {
        // A 1-second pick with a 100% chance makes the single attempt always free the cuffs.
        Host host = boot("pickpocket_time_seconds = 15", "pickpocket_time_seconds = 1",
                "pickpocket_chance_percent = 75", "pickpocket_chance_percent = 100");
        ServerPlayer cop = host.join("Cop");
        ServerPlayer bob = host.join("Bob");
        host.join("Vic");
        host.run("Vic tp 1 64 1");
        host.run("Vic give russianmoneymod:lockpick");
        host.run("Vic hold russianmoneymod:lockpick");
        // A plain lockpick is refused; only the criminal lockpick can be activated.
        assertTrue(run(host, "Vic use").contains("Эта отмычка не работает"));
        host.run("Vic give russianmoneymod:criminal_lockpick");
        host.run("Vic hold russianmoneymod:criminal_lockpick");
        assertTrue(run(host, "Vic use").contains("Отмычка активирована для вас"));
        String out = run(host, "Vic use Bob");
        // A target without cuffs gets exactly one answer, the no-cuffs message, and never the
        // ready message as well.
        assertTrue(out.contains("На игроке нет наручников") && !out.contains("готова"), "one answer: " + out);
        // The cuffs are put on through the manager directly, so no officer shift is needed.
        HandcuffManager.cuffSuspect(cop, bob);
        assertTrue(run(host, "Vic use Bob").contains("Начинается взлом наручников"));
        host.run("wait 1");
        host.run("tick 2");
        assertFalse(HandcuffManager.isCuffed(bob), String.join("\n", host.lastOutput()));
        host.stop();
    }

    @Test
    void wallGivesALockpickAndTheDoorLetsThePrisonerEscape() throws Exception {
        Host host = boot();
        ServerPlayer bob = host.join("Bob");
        host.run("Admin /jailadmin createcell c1 Cell");
        host.run("Admin tp 50 64 50");
        host.run("Admin /jailadmin setescapepoint");
        // Two clicks at a fixed 100% chance mean the second wall hit always finds the lockpick.
        host.run("Admin /prison setclicks 2");
        host.run("Admin /prison setbasechance 100");
        host.run("Admin /prison setmaxchance 100");
        host.run("setblock 1 65 0 russianmoneymod:prison_wall");
        host.run("setblock 0 65 1 russianmoneymod:prison_door");
        assertTrue(run(host, "Bob hit 1 65 0").contains("Эта стена работает только в тюрьме"));
        // Splitting on the refusal gives two parts only when the text appears exactly once, so
        // this catches a doubled message.
        assertEquals(2, run(host, "Bob useblock 0 65 1").split("Вы не в тюрьме").length, "one refusal");
        host.run("Admin /jailadmin jail Bob 5");
        // The first of two required clicks shows 50% progress.
        assertTrue(run(host, "Bob hit 1 65 0").contains("(50%)"));
        // A hit right after the last one falls inside the cooldown and is refused.
        assertTrue(run(host, "Bob hit 1 65 0").contains("Слишком быстро"));
        // Waiting 320 ms passes the cooldown before the counted second hit.
        Thread.sleep(320);
        assertTrue(run(host, "Bob hit 1 65 0").contains("НАЙДЕНА ОТМЫЧКА"));
        host.run("Bob hold russianmoneymod:lockpick");
        // The door is tried up to 30 times and stops as soon as Bob is out of jail.
        for (int i = 0; i < 30 && JailSystem.get(bob.level()).isInJail(bob.getUUID()); i++) {
            // When the held item is no longer a lockpick, a valid one bound to Bob is put back, so
            // every try has a lockpick.
            if (!bob.getMainHandItem().is(ModItems.LOCKPICK.get())) {
                bob.setItemInHand(InteractionHand.MAIN_HAND, LockpickItem.createValidLockpick(bob.getUUID()));
            }
            host.run("Bob useblock 0 65 1");
        }
        assertFalse(JailSystem.get(bob.level()).isInJail(bob.getUUID()));
        // Escaping gives 3 stars.
        assertEquals(3, stars(host, "Bob"));
        // The escape point was set at (50, 64, 50), and Bob lands on the block centre, x and z
        // 50.5.
        assertEquals(50.5, bob.getX(), 1e-6);
        assertEquals(50.5, bob.getZ(), 1e-6);
        host.stop();
    }

    @Test
    void jailTimerPullsBackReleasesAndProtectionKeepsPrisonersUnharmed() throws Exception {
        Host host = boot();
        ServerPlayer bob = host.join("Bob");
        host.run("Admin /jailadmin createcell c1 Cell");
        host.run("Admin tp 40 64 0");
        host.run("Admin /jailadmin setreleasepoint");
        host.run("Admin /jailadmin jail Bob 5");
        // Moving 7 blocks along z keeps Bob inside the cell, so the tick leaves him where he is.
        host.run("Bob tp 0 65 7");
        host.run("tick 5");
        assertEquals(7.0, bob.getZ(), 1e-6);
        host.run("Bob tp 0 65 9");
        // At 9 blocks he is outside the cell, and the next ticks pull him back to the cell centre
        // at z 0.5.
        assertTrue(run(host, "tick 5").contains("Вы не можете покинуть камеру"));
        assertEquals(0.5, bob.getZ(), 1e-6);
        host.run("Admin kill Bob");
        // A jailed player takes no damage from a kill, and his health stays full.
        assertTrue(bob.isAlive());
        assertEquals(bob.getMaxHealth(), bob.getHealth());

        // Setting the release time one millisecond in the past makes the next timer check end the
        // term.
        JailSystem.get(bob.level()).getPrisoner(bob.getUUID()).releaseTime = System.currentTimeMillis() - 1;
        assertTrue(run(host, "tick 20").contains("Срок наказания истек"));
        assertFalse(JailSystem.get(bob.level()).isInJail(bob.getUUID()));
        // He is released at the release point, x 40 on the block centre.
        assertEquals(40.5, bob.getX(), 1e-6);
        host.stop();
    }

    @Test
    void compassShowsTheDistanceAndBurnsWhenTheTargetIsNoLongerWanted() throws Exception {
        Host host = boot();
        ServerPlayer cop = host.join("Cop");
        host.join("Bob");
        // Tracking is refused for a player with no wanted stars.
        assertTrue(run(host, "Admin /police track Bob").contains("Игрок не в розыске"));
        host.run("Admin /police join Cop");
        // An officer who has not started a shift cannot track.
        assertTrue(run(host, "Cop /police track Bob").contains("Вы не на смене"));
        host.run("Admin /su Bob 2 x");
        host.run("Bob tp 0 64 30");
        host.run("Admin /police spawnchief");
        // Using the chief starts Cop's shift, and after that the track command gives him the
        // compass.
        host.run("Cop use НАЧАЛЬНИК ПОЛИЦИИ");
        host.run("Cop /police track Bob");
        assertTrue(PoliceJobsTest.has(cop, ModItems.POLICE_COMPASS.get()));
        // Within four ticks the compass reports the distance to Bob on Cop's action bar.
        assertTrue(run(host, "tick 4").contains("[Cop actionbar] ⚠ БЛИЗКО! ⚠  29 м"));
        host.run("Admin /su Bob 0 x");
        // When the target stops being wanted, the compass reports the lost target and is taken
        // from the inventory.
        assertTrue(run(host, "tick 4").contains("ЦЕЛЬ ПОТЕРЯНА"));
        assertFalse(PoliceJobsTest.has(cop, ModItems.POLICE_COMPASS.get()));
        host.stop();
    }
}
