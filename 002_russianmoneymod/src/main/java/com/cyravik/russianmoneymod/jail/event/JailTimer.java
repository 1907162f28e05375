/*
 * Runs the jail on each server tick. Three static counters run the prisoner check every 20 ticks,
 * and every 5 ticks they run the position check and push HUD state. The HUD pass writes each
 * jailed player's remaining seconds into their persistent data, releases them at zero, and strips
 * the jail keys from players not in jail. It then sends a HudSyncPacket built from that player, so
 * the data write has to come before the send.
 */
package com.cyravik.russianmoneymod.jail.event;

import com.cyravik.russianmoneymod.core.network.HudSyncPacket;
import com.cyravik.russianmoneymod.jail.data.JailSystem;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "russianmoneymod")
public class JailTimer {
    /**
     * The counters are static, so they carry over between ticks and are shared by the whole
     * server; only the threshold checks below reset them.
     */
    private static int prisonerCheckCounter = 0;
    private static int positionCheckCounter = 0;
    private static int hudUpdateCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Jail state is always looked up through the overworld, whichever dimension each player is
        // in.
        JailSystem jail = JailSystem.get(server.overworld());
        prisonerCheckCounter++;
        positionCheckCounter++;
        hudUpdateCounter++;

        // At the usual 20 ticks per second this fires about once a second, and the 5-tick checks
        // below fire about four times a second.
        if (prisonerCheckCounter >= 20) {
            prisonerCheckCounter = 0;
            jail.checkPrisoners();
        }

        if (positionCheckCounter >= 5) {
            positionCheckCounter = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (jail.isInJail(player.getUUID())) {
                    jail.checkPrisonerPosition(player);
                }
            }
        }

        if (hudUpdateCounter >= 5) {
            hudUpdateCounter = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (jail.isInJail(player.getUUID())) {
                    JailSystem.Prisoner prisoner = jail.getPrisoner(player.getUUID());
                    if (prisoner != null) {
                        long remaining = prisoner.getRemainingSeconds();

                        // Синхронизируем время с клиентом
                        player.getPersistentData().putLong("jail_time", remaining);

                        // The 0 is written before release, so the packet sent this pass carries a
                        // time of 0, which the HUD overlay treats as nothing to draw.
                        if (remaining <= 0) {
                            jail.releasePrisoner(player.getUUID(), false);
                        }
                    }
                } else {
                    // Очищаем данные для игроков не в тюрьме
                    if (player.getPersistentData().contains("jail_time")) {
                        // Cleanup is keyed only on jail_time, so the other three keys are dropped
                        // only while jail_time is still present.
                        player.getPersistentData().remove("jail_time");
                        player.getPersistentData().remove("jail_reason");
                        player.getPersistentData().remove("jail_cell_pos");
                        player.getPersistentData().remove("rm_in_jail");
                    }
                }
                // Every online player gets a packet on each pass, jailed or not.
                PacketDistributor.sendToPlayer(player, HudSyncPacket.of(player));
            }
        }
    }
}
