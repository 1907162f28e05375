/*
 * Stops players who are not on a miner shift from breaking mining-spot blocks, cancelling the
 * event and showing a hint; players on shift, other blocks and client-side events pass through
 * untouched.
 */
package com.cyravik.russianmoneymod.jobs.event;

import com.cyravik.russianmoneymod.jobs.block.MiningSpotBlock;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class MinerBreakHandler {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;

        Block block = event.getState().getBlock();
        if (!(block instanceof MiningSpotBlock)) return;

        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        // The shift state comes from the persistent flag that MinerJob's villager handler toggles.
        if (!MinerJob.isOnShift(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal(
                    "§c✖ Начните смену шахтёра у §fБригадира шахтёров§c!"), true);
        }
    }
}
