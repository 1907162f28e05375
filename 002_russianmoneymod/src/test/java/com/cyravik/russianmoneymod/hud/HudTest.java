/*
 * Checks that each HUD panel (loader, miner and farm shifts, jail term, wanted stars) appears only
 * after the server has sent its data and disappears when that data is cleared. Each test boots a
 * console Host into a fresh temporary world, joins players, drives them with console lines and
 * reads a player's rendered HUD back as text. The shared host field is set by boot and stopped
 * after every test. Helpers that edit the config or start a shift must run after boot, because
 * they need the world's files and a live server.
 */
package com.cyravik.russianmoneymod.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyravik.russianmoneymod.core.entity.ModEntities;
import com.cyravik.russianmoneymod.police.npc.PoliceNPCRenderer;
import com.cyravik.russianmoneymod.wanted.gui.WantedHudOverlay;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.neoforged.fml.console.Host;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HUD layers draw on the client what the server sent (HudSyncPacket every 5 ticks, the
 * wanted packets); the client twin's persistent data is its own, so nothing shows before a sync.
 */
class HudTest {
    /**
     * JUnit makes a new directory for each test and deletes it afterwards, so every test starts
     * with an empty world.
     */
    @TempDir
    Path dir;
    /**
     * Set only by boot; it stays null if a test fails before booting.
     */
    private Host host;

    @AfterEach
    void stop() {
        // The null check keeps teardown from throwing over a test that failed before boot, which
        // would hide the real failure.
        if (host != null) host.stop();
    }

    private Host boot() {
        // The world folder sits under the temporary directory, and booting it writes the
        // serverconfig file that config later edits.
        host = Host.boot(dir.resolve("world"));
        return host;
    }

    private String hud(String name) {
        // The HUD lines are joined with newlines so one contains call searches the whole screen; a
        // HUD with no lines joins to the empty string.
        return String.join("\n", host.run(name + " hud"));
    }

    private void config(String from, String to) throws Exception {
        // This file exists only after boot, so config must be called after boot.
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        String text = Files.readString(file);
        // The expected text must be present, so a changed default fails here with that text as the
        // message instead of the replace silently doing nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to));
        // Reloading makes the running server apply the edited values without a restart.
        host.reloadConfigs();
    }

    private void loaderShift(String name) {
        // The player is moved to the origin first, so the foreman spawned there is next to the
        // start and end blocks placed two and four blocks along x.
        host.run(name + " tp 0 64 0");
        host.run(name + " /spawnloader");
        host.run("setblock 2 64 0 russianmoneymod:loader_start");
        host.run("setblock 4 64 0 russianmoneymod:loader_end");
        // Using the foreman by its display name starts the loader shift.
        host.run(name + " use Бригадир грузчиков");
    }

    private void deliverBox(String name) {
        // One delivered box takes a use of the start block followed by a use of the end block.
        host.run(name + " useblock 2 64 0");
        host.run(name + " useblock 4 64 0");
    }

    @Test
    void loaderShiftShowsLevelAndEarningsOnceSyncedAndHidesAfterShiftEnds() {
        boot();
        host.join("Loadr");
        host.run("op Loadr");
        loaderShift("Loadr");
        // The shift has started on the server, but no sync has reached the client yet, so the
        // level line is still missing.
        assertFalse(hud("Loadr").contains("Уровень"), "shown before any sync");
        // Five ticks cover one sync interval, so the HUD now holds the server's state.
        host.run("tick 5");
        String shown = hud("Loadr");
        assertTrue(shown.contains("Уровень 1") && shown.contains("0/150"), shown);
        // The earnings line stays hidden while nothing has been earned.
        assertFalse(shown.contains("Заработано"), shown);

        deliverBox("Loadr");
        host.run("tick 5");
        shown = hud("Loadr");
        // One box gives 250₽ and moves progress from 0/150 to 1/150.
        assertTrue(shown.contains("Заработано: 250₽") && shown.contains("1/150"), shown);

        // Using the foreman a second time ends the shift, and after the next sync the HUD is
        // empty.
        host.run("Loadr use Бригадир грузчиков");
        host.run("tick 5");
        assertEquals("", hud("Loadr"));
    }

    @Test
    void transportOrderStageShowsOnTheLoaderHud() throws Exception {
        boot();
        // Lowering both thresholds to 1 lets each box raise a level: level 1 becomes 2 after the
        // first box and 3 after the second, and 3 is the top.
        config("level_up_requirements = [150, 300]", "level_up_requirements = [1, 1]");
        host.join("Carrier");
        host.run("op Carrier");
        loaderShift("Carrier");
        deliverBox("Carrier");
        deliverBox("Carrier");
        host.run("Carrier tp 30 64 0");
        // The point named sklad is recorded at x=30, and the zone is set at x=10.
        host.run("Carrier /loaderaddpoint sklad 500");
        host.run("Carrier tp 10 64 0");
        host.run("Carrier /loadersetzone");
        host.run("Carrier /loadertake");
        // Twenty ticks move the taken order into its loading stage, and five more deliver a sync.
        host.run("tick 20");
        host.run("tick 5");
        String shown = hud("Carrier");
        assertTrue(shown.contains("Уровень 3") && shown.contains("МАКСИМУМ"), shown);
        assertTrue(shown.contains("Загрузка... "), shown);
    }

    @Test
    void jailHudShowsTermAndReasonOnlyToThePrisonerUntilRelease() {
        boot();
        host.join("Warden");
        host.join("Convict");
        host.run("op Warden");
        host.run("Warden tp 10 64 10");
        host.run("Warden /jailadmin createcell c1 Камера один");
        // Convict gets a 5-minute term with the reason кража.
        host.run("Warden /jailadmin jail Convict 5 кража");
        assertFalse(hud("Convict").contains("ТЮРЬМА"), "shown before any sync");
        host.run("tick 5");
        String shown = hud("Convict");
        // "04:5" matches any time from 04:50 to 04:59, which leaves room for the real seconds that
        // pass between jailing and rendering.
        assertTrue(shown.contains("ТЮРЬМА") && shown.contains("Осталось: 04:5") && shown.contains("Причина: кража"), shown);
        // Only the prisoner sees the panel; the admin who jailed him does not.
        assertFalse(hud("Warden").contains("ТЮРЬМА"));

        host.run("Warden /jailadmin release Convict");
        host.run("tick 5");
        assertFalse(hud("Convict").contains("ТЮРЬМА"));
    }

    @Test
    void wantedHudDrawsOneStarPerLevelFromTheServer() throws Exception {
        boot();
        host.join("Sheriff");
        host.join("Outlaw");
        host.run("op Sheriff");
        // No tick is needed here, because the stars show straight after the command.
        host.run("Sheriff /su Outlaw 3 кража");
        String star = "[image russianmoneymod:textures/gui/star.png]";
        // Exactly one HUD line ends with the star image for each wanted level, so level 3 gives 3
        // lines.
        assertEquals(3, host.run("Outlaw hud").stream().filter(l -> l.endsWith(star)).count());

        // Lost on the client: the HUD's poll (every 2 s) asks the server again.
        WantedHudOverlay.setWantedLevel(0);
        // Sleeping 100 ms past the poll interval lets at least one poll refill the client value.
        Thread.sleep(2100);
        assertEquals(3, host.run("Outlaw hud").stream().filter(l -> l.endsWith(star)).count());

        host.run("Sheriff /su Outlaw 0 прощён");
        // Setting level 0 removes every star at once.
        assertFalse(hud("Outlaw").contains(star));
    }

    @Test
    void minerHudCountsBlocksAndEarningsOfTheShift() {
        boot();
        host.join("Digger");
        host.run("op Digger");
        host.run("Digger /spawnminer");
        // The iron mining spot is placed three blocks along x from the foreman spawned at the
        // player.
        host.run("setblock 3 64 0 russianmoneymod:mining_spot_iron");
        host.run("Digger use Бригадир шахтёров");
        assertFalse(hud("Digger").contains("Смена шахтёра"), "shown before any sync");
        host.run("tick 5");
        assertTrue(hud("Digger").contains("Блоков: 0"));

        host.run("Digger give minecraft:iron_pickaxe");
        host.run("Digger hold minecraft:iron_pickaxe");
        host.run("Digger break 3 64 0");
        host.run("tick 5");
        String shown = hud("Digger");
        // Breaking one spot with an iron pickaxe counts one block and adds 50₽.
        assertTrue(shown.contains("Заработано: 50₽") && shown.contains("Блоков: 1"), shown);
    }

    @Test
    void farmTaskShowsOnTheJobsHud() {
        boot();
        host.join("Farmer");
        host.run("op Farmer");
        host.run("Farmer tp 20 64 0");
        // The crop point is set at x=20 and the mill at x=40, the player's position each time,
        // before the foreman is spawned at the origin.
        host.run("Farmer /farmaddcrop");
        host.run("Farmer tp 40 64 0");
        host.run("Farmer /farmaddmill");
        host.run("Farmer tp 0 64 0");
        host.run("Farmer /spawnfarmer");
        host.run("Farmer use Бригадир фермеров");
        assertFalse(hud("Farmer").contains("Сбор урожая"), "shown before any sync");
        host.run("tick 5");
        // The first farm stage sends the player to the collection point.
        assertTrue(hud("Farmer").contains("Сбор урожая... Идите к точке сбора!"));
    }

    @Test
    void policeNpcIsDrawnWithPoliceNpcRenderer() {
        boot();
        // The test asks the registration event for the provider registered for the police NPC type
        // and builds a renderer from it with a default context.
        EntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.host_rendererFor(ModEntities.POLICE_NPC.get());
        assertInstanceOf(PoliceNPCRenderer.class, provider.create(new EntityRendererProvider.Context()));
    }
}
