/*
 * Boots the mod into a temporary world and checks registries, payload types, command roots and GUI
 * layers, then checks that the server config file is written with defaults and that an edit to it
 * is read back after a reload.
 */
package com.cyravik.russianmoneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cyravik.russianmoneymod.core.entity.ModEntities;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.fml.console.Host;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Booting the mod as NeoForge does registers what RussianMoneyMod and its subscribers name. */
class BootTest {
    /**
     * JUnit makes a new temporary directory for each test, so each boot starts with no world and
     * no config file.
     */
    @TempDir
    Path dir;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(RussianMoneyMod.MODID, path);
    }

    @Test
    void bootRegistersItemsBlocksMenusEntityPayloadsCommandsAndLayers() throws Exception {
        // The world lives under dir/world, and the config test reads its serverconfig folder from
        // there.
        Host host = Host.boot(dir.resolve("world"));
        assertTrue(BuiltInRegistries.ITEM.keySet().contains(id("handcuffs")));
        assertTrue(BuiltInRegistries.BLOCK.keySet().contains(id("atm")));
        assertTrue(BuiltInRegistries.MENU.keySet().contains(id("atm_menu")));
        assertTrue(BuiltInRegistries.MENU.keySet().contains(id("wallet_menu")));
        // Checks the id the police NPC type was registered under, not only that it exists.
        assertEquals(id("police_npc"), BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.POLICE_NPC.get()));
        // A null supplier would mean no default attributes were registered for the police NPC
        // type.
        assertNotNull(DefaultAttributes.getSupplier(ModEntities.POLICE_NPC.get()));

        List<ResourceLocation> payloads = PayloadRegistrar.registeredTypes();
        // The assertion message is the payload name, so a failure tells which one was not
        // registered.
        for (String p : List.of("balance_sync", "wanted_sync", "atm_operation", "wanted_request")) {
            assertTrue(payloads.contains(id(p)), p);
        }

        // Every command root that the classes RussianMoneyMod.registerCommands calls register.
        var root = host.server().getCommands().getDispatcher().getRoot();
        // The names are split on single spaces, so each token must be exactly one command root.
        for (String command : ("arrest bank coinaccept coindeny coinflip coinflipp createaccount dice diceaccept dicedeny"
                + " diceduel f faction farmaddcrop farmaddmill farmcancel farminfo farmstart givetax issuecard jailadmin"
                + " jailtime leavepolice loaderaddpoint loadercancel loaderpoints loaderremovepoint loadersetzone loadertake"
                + " money payday paydaymode plotbuy plotcreate plotdel plotsell police policeinfo prison removetax rmconfig"
                + " rmreload sell setjailzone setpolicespawn spawnfarmer spawnloader spawnminer spawntaxi su taxfreeze"
                + " taxiaddpoint taxicancel taxideleteroute taxiend taxiremovepoint taxiroute taxiroutes taxitake taxlist"
                + " taxunfreeze transferprisoner wantedlist").split(" ")) {
            // getChild returns null for a root that was never registered.
            assertNotNull(root.getChild(command), command);
        }

        // Layers are compared by id only; their order is not checked.
        List<ResourceLocation> layers = RegisterGuiLayersEvent.host_layers().stream().map(RegisterGuiLayersEvent.Entry::id).toList();
        for (String layer : List.of("loader_money_hud", "jobs_hud", "loader_hud", "jail_hud", "wanted_hud", "miner_hud")) {
            assertTrue(layers.contains(id(layer)), layer);
        }
        host.stop();
    }

    @Test
    void configIsWrittenWithDefaultsAndEditsAreReadBack() throws Exception {
        Host host = Host.boot(dir.resolve("world"));
        // The config file name is fixed here, so renaming the config file also means changing this
        // path.
        Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
        String text = Files.readString(file);
        // The default 50 must be both in the written text and in the loaded value.
        assertTrue(text.contains("min_bet = 50"), text);
        assertEquals(50, ServerConfig.COMMON.casino.minBet.get());
        // A text edit from 50 to 70, then a reload, must give 70 without restarting the world.
        Files.writeString(file, text.replace("min_bet = 50", "min_bet = 70"));
        host.reloadConfigs();
        assertEquals(70, ServerConfig.COMMON.casino.minBet.get());
        host.stop();
    }
}
