/*
 * Checks the jail admin commands, prisoner transfer, the jail zone and the prison escape settings
 * by running them as console lines on a fresh world. Cells, zones and points are recorded at the
 * admin's position. A jailed or released player appears on the centre of that block, one block
 * higher: a cell made at (0, 64, 0) puts the prisoner at (0.5, 65, 0.5). The static helpers run
 * and at are also used by the other law tests.
 */
package com.cyravik.russianmoneymod.law;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyravik.russianmoneymod.core.config.PrisonConfig;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.event.JailZone;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jail jobs (/jailadmin, /transferprisoner, /jailtime, /setjailzone, /prison) and the rules under them. */
class JailJobsTest {
    @TempDir
    Path dir;

    /**
     * Joining all output lines lets one contains call find a message anywhere in a command's
     * answer.
     */
    static String run(Host host, String line) {
        return String.join("\n", host.run(line));
    }

    static void at(ServerPlayer p, double x, double y, double z) {
        // Positions are compared within 1e-6 on each axis, because they are doubles built from
        // half-block offsets.
        assertEquals(x, p.getX(), 1e-6);
        assertEquals(y, p.getY(), 1e-6);
        assertEquals(z, p.getZ(), 1e-6);
    }

    @Test
    void jailAdminJobsRunFromTheConsole() {
        Host host = Host.boot(dir.resolve("world"));
        host.join("Admin");
        host.run("op Admin");
        ServerPlayer bob = host.join("Bob");
        host.run("Admin tp 0 64 0");
        assertTrue(run(host, "Admin /jailadmin createcell c1 Камера один").contains("Камера 'Камера один' создана"));
        host.run("Admin tp 50 64 50");
        // The transfer zone is set at (50, 64, 50), and both the release and escape points at
        // (100, 64, 100).
        host.run("Admin /jailadmin settransferzone");
        host.run("Admin tp 100 64 100");
        host.run("Admin /jailadmin setreleasepoint");
        host.run("Admin /jailadmin setescapepoint");

        // The jail message goes to Bob and includes the reason.
        assertTrue(run(host, "Admin /jailadmin jail Bob 5 кража").contains("[Bob]  Причина: кража"));
        at(bob, 0.5, 65, 0.5);
        assertTrue(run(host, "Admin /jailadmin cellinfo c1").contains("Статус: Занята"));
        assertTrue(run(host, "Bob /jailtime").contains("Причина: кража"));
        assertTrue(run(host, "Admin /jailadmin info Bob").contains("Посадил: Admin"));
        assertTrue(run(host, "Admin /jailadmin settime Bob 10").contains("Стало: 10 мин"));
        // Some time passes after setting 10 minutes, so the remaining minutes may already read 9.
        assertTrue(JailSystem.get(bob.level()).getPrisoner(bob.getUUID()).getRemainingMinutes() >= 9);

        host.run("Admin tp 50 64 50");
        host.run("Bob tp 52 64 50");
        // Both players stand inside the transfer zone, and Bob is sent back to the cell's centre.
        assertTrue(run(host, "Admin /transferprisoner Bob").contains("Заключенный передан в камеру Камера один"));
        at(bob, 0.5, 65, 0.5);
        assertTrue(run(host, "Admin /jailadmin resetescapestats Bob").contains("Статистика побегов игрока Bob сброшена"));

        assertTrue(run(host, "Admin /jailadmin release Bob").contains("Игрок освобожден"));
        // Release puts him on the release point, at the block centre one higher.
        at(bob, 100.5, 65, 100.5);
        assertTrue(run(host, "Bob /jailtime").contains("Вы не в тюрьме"));
        host.run("Admin /jailadmin jail Bob 5");
        host.run("leave Bob");
        // The cell is deleted while Bob is jailed and offline.
        assertTrue(run(host, "Admin /jailadmin deletecell c1").contains("Камера удалена"));
        bob = host.join("Bob");
        // On rejoining, Bob is at the release point and no longer invulnerable.
        at(bob, 100.5, 65, 100.5);
        assertFalse(bob.isInvulnerable(), "a release while offline is finished at login");
        assertTrue(run(host, "Admin /jailadmin cells").contains("Тюремные камеры не созданы"));
        host.stop();
    }

    @Test
    void jailingChecksSelfThenJailedThenFreeCellAndCellLimit() throws Exception {
        Host host = Host.boot(dir.resolve("world"));
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        // Limiting cells to 1 lets the test hit both the cell limit and the case where no cell is
        // free.
        Files.writeString(file, Files.readString(file).replace("max_cells = 50", "max_cells = 1"));
        host.reloadConfigs();
        host.join("Admin");
        host.run("op Admin");
        host.join("Bob");
        host.join("Eve");
        // Jailing with no cells at all is refused before any other check.
        assertTrue(run(host, "Admin /jailadmin jail Bob 5").contains("Нет свободных камер"));
        host.run("Admin /jailadmin createcell c1 One");
        // The second cell is refused once the limit of 1 is reached.
        assertTrue(run(host, "Admin /jailadmin createcell c2 Two").contains("Не удалось создать камеру"));
        assertTrue(run(host, "Admin /jailadmin jail Admin 5").contains("Нельзя посадить самого себя"));
        host.run("Admin /jailadmin jail Bob 5");
        assertTrue(run(host, "Admin /jailadmin jail Bob 5").contains("уже находится в тюрьме"));
        // With the only cell occupied, no best cell is left.
        assertNull(JailSystem.get(host.player("Bob").level()).getBestCell());
        assertTrue(run(host, "Admin /jailadmin jail Eve 5").contains("Нет свободных камер"));
        // Changing the term of someone who is not in jail is refused.
        assertTrue(run(host, "Admin /jailadmin settime Eve 5").contains("Игрок не в тюрьме"));
        host.stop();
    }

    @Test
    void transferNeedsBothPlayersInsideTheZoneBox() {
        Host host = Host.boot(dir.resolve("world"));
        host.join("Admin");
        host.run("op Admin");
        host.join("Bob");
        // The first check is whether the player is in jail, and it runs even before any cell
        // exists.
        assertTrue(run(host, "Admin /transferprisoner Bob").contains("Этот игрок не в тюрьме"));
        host.run("Admin /jailadmin createcell c1 One");
        host.run("Admin /jailadmin jail Bob 5");
        // No transfer zone has been set yet, so any position fails the zone check.
        assertTrue(run(host, "Admin /transferprisoner Bob").contains("Оба игрока должны находиться в зоне передачи"));
        host.run("Admin tp 100 64 100");
        host.run("Admin /jailadmin settransferzone");
        // Standing 11 blocks along x from the zone point is outside the box.
        host.run("Bob tp 111 64 100");
        assertTrue(run(host, "Admin /transferprisoner Bob").contains("зоне передачи"));
        // Offsets of 9.9 on x, 4.9 on y and -10 on z from (100, 64, 100) are all inside the box.
        host.run("Bob tp 109.9 68.9 90");
        assertTrue(run(host, "Admin /transferprisoner Bob").contains("Заключенный передан"));
        host.stop();
    }

    @Test
    void jailZoneAndPrisonSettingsRunFromTheConsoleWithinTheirBounds() {
        Host host = Host.boot(dir.resolve("world"));
        ServerPlayer admin = host.join("Admin");
        host.run("op Admin");
        host.join("Bob");
        host.run("Admin tp 100 64 100");
        assertTrue(run(host, "Admin /setjailzone").contains("Зона КПЗ установлена"));
        JailZone zone = JailZone.get(admin.level());
        // Offsets of 4.9, 4.9 and -5 from (100, 64, 100) are inside the jail zone, while 6 along x
        // is outside.
        assertTrue(zone.isInZone(104.9, 68.9, 95));
        assertFalse(zone.isInZone(106, 64, 100));

        host.run("Admin /prison setclicks 4");
        host.run("Admin /prison setbasechance 30");
        host.run("Admin /prison setcooldown 50");
        assertTrue(run(host, "Admin /prison setmaxchance 35").contains("35%"));
        String info = run(host, "Admin /prison info");
        assertTrue(info.contains("Кликов нужно: 4") && info.contains("Базовый шанс: 30%") && info.contains("Задержка: 50мс"), info);

        PrisonConfig config = PrisonConfig.get(admin.level());
        ServerPlayer bob = host.player("Bob");
        config.addPlayerEscape(bob.getUUID());
        // One recorded escape raises Bob's chance from the base 30% to 31%.
        assertTrue(run(host, "Admin /prison playerinfo Bob").contains("Текущий шанс: 31%"));
        for (int i = 0; i < 9; i++) {
            config.addPlayerEscape(bob.getUUID());
        }
        // Ten escapes in total would give 40%, but the chance stops at the maximum of 35%.
        assertEquals(35, config.getPlayerChance(bob.getUUID()));
        config.setMaxChance(10);
        // A maximum of 10, below the base of 30, comes out as 30.
        assertEquals(30, config.getMaxChance());
        assertTrue(run(host, "Admin /prison resetplayer Bob").contains("Статистика игрока Bob сброшена"));
        config.addPlayerEscape(bob.getUUID());
        host.run("Admin /prison resetescapestats Bob");
        // After one more escape, resetescapestats brings the chance back to the base 30%.
        assertEquals(30, config.getPlayerChance(bob.getUUID()));
        host.stop();
    }
}
