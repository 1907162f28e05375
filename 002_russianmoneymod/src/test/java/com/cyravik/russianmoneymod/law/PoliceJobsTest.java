/*
 * Checks police work: shifts at the chief NPC, handcuffing and leading, arrest checks and terms,
 * ranks, chief spawning and the cuff rules. setUp builds the layout most tests share: a cell at
 * the origin, and the jail zone and chief at (100, 64, 100), with Cop and Bob one block off so
 * that both stand inside the zone. chiefs counts police NPC entities in a large box around the
 * origin. has scans a player's inventory for an item. Every test stops its own host at the end.
 */
package com.cyravik.russianmoneymod.law;

import static com.cyravik.russianmoneymod.law.JailJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.police.data.PoliceRank;
import com.cyravik.russianmoneymod.police.data.PoliceRankManager;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Police jobs (/police, shortcuts, the chief NPC, handcuffs, arrest) and the rules under them. */
class PoliceJobsTest {
    @TempDir
    Path dir;

    /** Admin (op), Cop (officer), Bob; one cell at 0 64 0, the jail zone and the chief NPC at 100 64 100. */
    static Host setUp(Path dir) {
        // Each call boots a separate world under the given directory.
        Host host = Host.boot(dir.resolve("world"));
        host.join("Admin");
        host.run("op Admin");
        host.join("Cop");
        host.join("Bob");
        host.run("Admin tp 0 64 0");
        host.run("Admin /jailadmin createcell c1 Cell");
        host.run("Admin tp 100 64 100");
        // The jail zone is set at the admin's position, the same spot where the chief is spawned.
        host.run("Admin /setjailzone");
        host.run("Admin /police join Cop");
        host.run("Admin /police spawnchief");
        // Cop and Bob stand one block from the zone point, inside the zone and within reach of
        // each other.
        host.run("Cop tp 100 64 101");
        host.run("Bob tp 101 64 100");
        return host;
    }

    static List<PoliceNPC> chiefs(Host host) {
        // The box spans ±1000 on x and z and -100 to 400 on y, which covers every place these
        // tests put a chief.
        return host.server().overworld().getEntitiesOfClass(PoliceNPC.class,
                new AABB(-1000, -100, -1000, 1000, 400, 1000));
    }

    static boolean has(ServerPlayer p, Item item) {
        // Every slot index below the container size is checked, and the first match returns true.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void shiftCuffLeadAndArrestRunFromTheConsole() {
        Host host = setUp(dir);
        ServerPlayer cop = host.player("Cop");
        ServerPlayer bob = host.player("Bob");
        // The rope is given before the shift, so the swap of rope for handcuffs when the shift
        // starts can be checked.
        host.run("Cop give russianmoneymod:rope 3");
        assertTrue(run(host, "Cop use НАЧАЛЬНИК ПОЛИЦИИ").contains("Ранг: Рядовой"));
        assertTrue(PoliceNPC.isOnDuty(cop));
        assertTrue(has(cop, ModItems.HANDCUFFS.get()));
        assertFalse(has(cop, ModItems.ROPE.get()));

        // Bob gets 3 stars, so his arrest counts as a wanted arrest.
        host.run("Admin /police su Bob 3 грабеж");
        host.run("Cop hold russianmoneymod:handcuffs");
        assertTrue(run(host, "Cop use Bob").contains("Наручники надеты на Bob"));
        // A cuffed player is also slowed.
        assertTrue(HandcuffManager.isCuffed(bob) && bob.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Using the cuffs on nothing shows who is currently cuffed.
        assertTrue(run(host, "Cop use").contains("[Cop actionbar] Наручники надеты на: Bob"));
        host.run("Cop hold 8");
        // Using Bob with the cuffs no longer held starts leading him.
        assertTrue(run(host, "Cop use Bob").contains("Вы ведёте Bob"));
        host.run("Cop tp 100 64 115");
        host.run("tick 2");
        // Cop moves 14 blocks away, and two ticks bring Bob within one block.
        assertTrue(bob.distanceTo(cop) < 1.0, "HandcuffTickHandler pulls the suspect to the officer");
        host.run("Cop tp 100 64 101");
        // Both are moved back into the jail zone before the arrest.
        host.run("Bob tp 101 64 100");

        String arrest = run(host, "Cop /arrest Bob");
        // A 3-star suspect gets a 60-minute term.
        assertTrue(arrest.contains("[Bob]  Срок: 60 минут"), arrest);
        assertTrue(JailSystem.get(bob.level()).isInJail(bob.getUUID()));
        assertFalse(HandcuffManager.isCuffed(bob));
        host.run("Cop hold russianmoneymod:handcuffs");
        // The arrest takes the cuffs off and frees the handcuffs for another use.
        assertTrue(run(host, "Cop use").contains("Наручники свободны"), "the arrest frees the cuffs");
        assertTrue(run(host, "Cop /police shift").contains("Арестов: 1"));

        // The bank account is created before the shift ends, so the 500₽ shift pay can be
        // credited.
        host.run("Cop /createaccount");
        assertTrue(run(host, "Cop use НАЧАЛЬНИК ПОЛИЦИИ").contains("Заработано: 500₽"));
        assertFalse(PoliceNPC.isOnDuty(cop));
        assertEquals(500, BankSystem.get(cop.level()).getAccount(cop.getUUID()).getBalance());
        assertTrue(has(cop, ModItems.ROPE.get()));
        // Ending the shift gives the rope back and takes the handcuffs.
        assertFalse(has(cop, ModItems.HANDCUFFS.get()));

        assertTrue(run(host, "Admin kill НАЧАЛЬНИК ПОЛИЦИИ").contains("no damage taken"));
        // An attack leaves the chief unharmed, and exactly one chief still exists.
        assertEquals(1, chiefs(host).size());
        host.stop();
    }

    @Test
    void otherPoliceCommandsRunFromTheConsole() {
        Host host = setUp(dir);
        assertTrue(run(host, "Cop /police info").contains("Имя: Cop"));
        assertTrue(run(host, "Cop /policeinfo").contains("Ранг: Рядовой"));
        assertTrue(run(host, "Admin /police list").contains("Рядовой Cop"));
        // Rank 1 is the private rank, and its salary is set to 700₽.
        assertTrue(run(host, "Admin /police setsalary 1 700").contains("Рядовой: 700₽"));
        // The one officer, Cop, is paid.
        assertTrue(run(host, "Admin /police paysalaries").contains("Выплачено жалованье 1 полицейским"));
        assertTrue(run(host, "Admin /police promote Cop").contains("повышен до Лейтенант"));
        assertTrue(run(host, "Admin /police demote Cop").contains("понижен до Рядовой"));
        assertTrue(run(host, "Admin /su Bob 2 кража").contains("Уровень: ★★"));
        assertTrue(run(host, "Cop /wantedlist").contains("Игрок: Bob"));
        host.run("Cop use НАЧАЛЬНИК ПОЛИЦИИ");
        assertTrue(run(host, "Cop /police track Bob").contains("Компас настроен на Bob"));
        assertTrue(run(host, "Cop /police shift").contains("Арестов: 0"));
        // An officer on shift cannot leave; using the chief again ends the shift and lets him go.
        assertTrue(run(host, "Cop /leavepolice").contains("Сначала закончите смену"));
        host.run("Cop use НАЧАЛЬНИК ПОЛИЦИИ");
        assertTrue(run(host, "Cop /leavepolice").contains("Вы покинули полицию"));
        host.run("Admin /police join Bob");
        assertTrue(run(host, "Admin /police setchief Bob").contains("Новый начальник полиции:"));
        // A chief cannot resign, but an admin can fire him.
        assertTrue(run(host, "Bob /leavepolice").contains("Начальник не может уволиться"));
        assertTrue(run(host, "Admin /police fire Bob").contains("Bob уволен"));
        // removechief removes the chief NPC, leaving none in the world.
        assertTrue(run(host, "Admin /police removechief").contains("Удалено полицейских: 1"));
        assertTrue(chiefs(host).isEmpty());
        host.stop();
    }

    @Test
    void arrestChecksDutyDistanceCuffsZoneThenJailInThatOrder() {
        Host host = setUp(dir);
        // For a non-officer the arrest command does not exist.
        assertTrue(run(host, "Bob /arrest Cop").contains("Unknown command"));
        assertTrue(run(host, "Cop /arrest Bob").contains("Вы не на смене"));
        host.run("Cop use НАЧАЛЬНИК ПОЛИЦИИ");
        host.run("Bob tp 110 64 100");
        // At 10 blocks Bob is too far away, and this check comes after the duty check.
        assertTrue(run(host, "Cop /arrest Bob").contains("Слишком далеко"));
        host.run("Bob tp 101 64 100");
        // A suspect close enough but not cuffed is refused next.
        assertTrue(run(host, "Cop /arrest Bob").contains("Сначала наденьте наручники"));
        host.run("Cop hold russianmoneymod:handcuffs");
        host.run("Cop use Bob");
        host.run("Cop tp 106 64 100");
        host.run("Bob tp 107 64 100");
        // At x 106 and 107 both are outside the zone, so the zone check fails even though the
        // cuffs are on.
        assertTrue(run(host, "Cop /arrest Bob").contains("Вы не в зоне КПЗ"));
        host.run("Cop tp 100 64 101");
        host.run("Bob tp 101 64 100");
        host.run("Cop /arrest Bob");
        ServerPlayer bob = host.player("Bob");
        long left = JailSystem.get(bob.level()).getPrisoner(bob.getUUID()).getRemainingSeconds();
        // A suspect with no stars gets 1200 seconds; the lower bound allows for a few seconds
        // already passing.
        assertTrue(left > 1190 && left <= 1200, "one-star term for a suspect not wanted: " + left);
        HandcuffManager.cuffSuspect(host.player("Cop"), bob);
        host.run("Bob tp 101 64 100");
        // Arresting someone already in jail is refused.
        assertTrue(run(host, "Cop /arrest Bob").contains("Игрок уже в тюрьме"));
        // The arrest of an unwanted suspect was not counted.
        assertTrue(run(host, "Cop /police shift").contains("Арестов: 0"), "only wanted arrests count");
        // With the only cell taken, jailing a cuffed suspect fails and the cuffs stay on.
        ServerPlayer eve = host.join("Eve");
        HandcuffManager.cuffSuspect(host.player("Cop"), eve);
        assertTrue(run(host, "Admin /jailadmin jail Eve 5").contains("Нет свободных камер"));
        assertTrue(HandcuffManager.isCuffed(eve));
        host.stop();
    }

    @Test
    void ranksLimitWantedCommandsPromotionAndDemotion() {
        Host host = setUp(dir);
        ServerPlayer admin = host.player("Admin");
        ServerPlayer cop = host.player("Cop");
        PoliceRankManager ranks = PoliceRankManager.get(cop.level());
        // A private has no access to the wanted command.
        assertTrue(run(host, "Cop /su Bob 2 x").contains("Unknown command"));
        ranks.promote(admin, cop);
        ranks.promote(admin, cop);
        // Two promotions allow setting stars, but not clearing them.
        assertTrue(run(host, "Cop /su Bob 2 x").contains("Уровень: ★★"));
        assertTrue(run(host, "Cop /su Bob 0 x").contains("Недостаточно прав для снятия розыска"));
        ranks.promote(admin, cop);
        // A third promotion allows clearing stars.
        assertTrue(run(host, "Cop /su Bob 0 x").contains("РОЗЫСК СНЯТ"));
        ranks.promote(admin, cop);
        // A fourth promotion reaches GENERAL, and a fifth is refused.
        assertEquals(PoliceRank.GENERAL, ranks.getOfficer(cop.getUUID()).rank);
        assertTrue(run(host, "Admin /police promote Cop").contains("Это максимальный ранг"));
        for (int i = 0; i < 4; i++) {
            ranks.demote(admin, cop);
        }
        // Four demotions bring him back to private, and a further demotion is refused.
        assertTrue(run(host, "Admin /police demote Cop").contains("Нельзя понизить рядового"));
        host.run("Admin /police setchief Cop");
        // Being made chief puts the officer at GENERAL.
        assertEquals(PoliceRank.GENERAL, ranks.getOfficer(cop.getUUID()).rank);
        // A chief must be removed from the post before he can be demoted.
        assertTrue(run(host, "Admin /police demote Cop").contains("Сначала снимите с должности начальника"));
        host.run("Admin /police fire Cop");
        host.run("Admin /police join Cop");
        // After firing and rejoining, Cop is no longer chief.
        assertFalse(ranks.isChief(cop.getUUID()), "a fired chief comes back as a private");
        host.stop();
    }

    @Test
    void chiefComesFromTheEggAndFromATaggedVillagerOnChunkLoad() {
        Host host = Host.boot(dir.resolve("world"));
        host.join("Admin");
        host.run("Admin give russianmoneymod:police_chief_spawn_egg");
        host.run("Admin hold russianmoneymod:police_chief_spawn_egg");
        // The spawn egg is used on the block at (5, 63, 5).
        assertTrue(run(host, "Admin useblock 5 63 5").contains("Начальник полиции заспавнен"));
        assertEquals(1, chiefs(host).size());
        host.run("spawn villager 20 64 20 russianmoney_police_chief");
        // Two ticks give the chunk-load handling time to replace the villager tagged
        // russianmoney_police_chief with a chief.
        host.run("tick 2");
        assertEquals(2, chiefs(host).size());
        for (Entity e : host.server().overworld().getAllEntities()) {
            // After that, every villager left is a police NPC or has been removed.
            assertTrue(!(e instanceof Villager) || e instanceof PoliceNPC || e.isRemoved(), "tagged villager replaced");
        }
        host.stop();
    }

    @Test
    void cuffRulesKeyRefusalsDeathAndLogoutToPendingJail() throws Exception {
        Host host = setUp(dir);
        ServerPlayer bob = host.player("Bob");
        host.run("Cop hold russianmoneymod:handcuffs");
        // Cuffing is refused while the officer is off shift.
        assertTrue(run(host, "Cop use Bob").contains("Вы должны быть на смене"));
        host.run("Cop use НАЧАЛЬНИК ПОЛИЦИИ");
        host.run("Cop hold russianmoneymod:handcuffs");
        // Five blocks is already too far for cuffing.
        host.run("Bob tp 105 64 100");
        assertTrue(run(host, "Cop use Bob").contains("Слишком далеко"));
        host.run("Bob tp 101 64 100");
        host.run("Cop use Bob");
        // Using the cuffs on someone already cuffed takes them off, and the next line puts them
        // back on.
        assertTrue(run(host, "Cop use Bob").contains("Наручники сняты с Bob"));
        assertFalse(HandcuffManager.isCuffed(bob));
        host.run("Cop use Bob");

        host.run("Bob give russianmoneymod:rope");
        host.run("Bob hold russianmoneymod:rope");
        assertTrue(run(host, "Bob use Cop").contains("Вы не можете взаимодействовать в наручниках"));
        assertTrue(run(host, "Bob use").contains("Вы не можете использовать предметы в наручниках"));
        // A cuffed player cannot interact with players, use items or place blocks.
        assertTrue(run(host, "Bob useblock 101 63 100").contains("Вы не можете ставить блоки в наручниках"));

        host.run("Cop hold russianmoneymod:handcuff_key");
        // The key takes the cuffs off without a shift check.
        assertTrue(run(host, "Cop use Bob").contains("Наручники сняты ключом"));
        HandcuffManager.cuffSuspect(host.player("Cop"), bob);
        host.run("Admin kill Bob");
        // Death takes the cuffs off.
        assertFalse(HandcuffManager.isCuffed(bob), "death releases");

        ServerPlayer eve = host.join("Eve");
        host.run("Eve tp 101 64 101");
        HandcuffManager.cuffSuspect(host.player("Cop"), eve);
        host.run("Admin /police su Eve 1 x");
        // Eve leaves while cuffed and at 1 star.
        host.run("leave Eve");
        eve = host.join("Eve");
        // On rejoining she is jailed for 40 minutes, placed at the cell, and no longer cuffed.
        assertTrue(host.lastOutput().contains("[Eve]  Срок: 40 минут"), String.join("\n", host.lastOutput()));
        assertTrue(JailSystem.get(eve.level()).isInJail(eve.getUUID()));
        assertEquals(0.5, eve.getX(), 1e-6);
        assertFalse(HandcuffManager.isCuffed(eve));
        // A leftover following flag set by hand is removed when Bob logs back in.
        bob.getPersistentData().putBoolean("rm_following_officer", true);
        host.run("leave Bob");
        assertFalse(host.join("Bob").getPersistentData().contains("rm_following_officer"), "leftover flag cleared at login");
        host.stop();
    }
}
