/*
 * Runs the jail from the server tick. At the end of each tick it advances three static counters,
 * and when one reaches its limit it runs a job against JailSystem. Every 20 ticks prisoners are
 * checked, and every 5 ticks jailed players' positions are checked. Also every 5 ticks, each
 * online player's "jail_time" entry is refreshed, or cleared once they are no longer jailed.
 */
package com.cyravik.russianmoneymod.jail;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class JailTimer {
    /**
     * The counters are static, so they keep counting across ticks for as long as the class is
     * loaded.
     */
    private static int prisonerCheckCounter = 0;
    private static int positionCheckCounter = 0;
    private static int hudUpdateCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each tick advances the counters once; at the usual 20
        // ticks a second, checkPrisoners runs about once a second.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        JailSystem jail = JailSystem.get(server.m_129783_());

        prisonerCheckCounter++;
        positionCheckCounter++;
        hudUpdateCounter++;

        if (prisonerCheckCounter >= 20) {
            prisonerCheckCounter = 0;
            jail.checkPrisoners();
        }

        if (positionCheckCounter >= 5) {
            positionCheckCounter = 0;
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (jail.isInJail(player.m_20148_())) {
                    jail.checkPrisonerPosition(player);
                }
            }
        }

        if (hudUpdateCounter >= 5) {
            hudUpdateCounter = 0;
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (jail.isInJail(player.m_20148_())) {
                    JailSystem.Prisoner prisoner = jail.getPrisoner(player.m_20148_());
                    if (prisoner != null) {
                        long remaining = prisoner.getRemainingSeconds();
                        // The remaining seconds are written on every pass, so the stored value
                        // follows the sentence down to 0 before the prisoner is released.
                        player.getPersistentData().m_128356_("jail_time", remaining);
                        // Автоматически освобождаем, когда время вышло
                        if (remaining <= 0) {
                            jail.releasePrisoner(player.m_20148_(), false);
                        }
                    }
                } else {
                    // Cleanup runs only while "jail_time" exists, so the four keys are removed
                    // once after release rather than every 5 ticks.
                    if (player.getPersistentData().m_128441_("jail_time")) {
                        player.getPersistentData().m_128473_("jail_time");
                        player.getPersistentData().m_128473_("jail_reason");
                        player.getPersistentData().m_128473_("jail_cell_pos");
                        player.getPersistentData().m_128473_("rm_in_jail");
                    }
                }
            }
        }
    }
}
