/*
 * Each server tick, finds a police compass the player carries, reads its target from the compass,
 * and shows the distance to that target in the action bar. If the target is offline or no longer
 * wanted, one compass is used up. A per-player map of the last shown distance stops the bar from
 * being rewritten every tick. The map entry is removed whenever tracking stops or the player logs
 * out. Nearby targets also get warnings at fixed tick intervals.
 */
package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.item.PoliceCompassItem;
import com.cyravik.russianmoneymod.wanted.WantedSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class PoliceCompassHandler {
    
    /**
     * Keyed by the tracking player's UUID; holds the last 10-block step shown, so a new message
     * goes out only when the step changes.
     */
    private static final Map<UUID, Integer> lastReportedDistance = new HashMap<>();
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Keeping only the END phase runs the logic once per tick instead of twice, and the
        // server-player check limits it to the server side.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer)) return;
        
        ServerPlayer player = (ServerPlayer) event.player;
        
        ItemStack compassStack = findTrackingCompass(player);
        if (compassStack.m_41619_()) {
            lastReportedDistance.remove(player.m_20148_());
            return;
        }
        
        UUID targetUUID = PoliceCompassItem.getTargetUUID(compassStack);
        // A compass with no stored target is shrunk by one and tracking state is dropped.
        if (targetUUID == null) {
            compassStack.m_41774_(1);
            lastReportedDistance.remove(player.m_20148_());
            return;
        }
        
        ServerPlayer target = player.m_20194_().m_6846_().m_11259_(targetUUID);
        WantedSystem wantedSystem = WantedSystem.get(player.m_9236_());
        
        // An offline target or one no longer wanted ends tracking: the player is told, and one
        // compass is spent.
        if (target == null || !wantedSystem.isWanted(targetUUID)) {
            player.m_5661_(Component.m_237113_("§c§l⚠ ЦЕЛЬ ПОТЕРЯНА! ⚠"), true);
            compassStack.m_41774_(1);
            lastReportedDistance.remove(player.m_20148_());
            return;
        }
        
        double distance = Math.sqrt(player.m_20280_(target));
        
        // Rounds to the nearest multiple of 10, for example 47.3 / 10 = 4.73, which rounds to 5
        // and gives 50, while 44.9 gives 40.
        int step = (int)(Math.round(distance / 10.0) * 10);
        Integer lastDist = lastReportedDistance.get(player.m_20148_());
        
        if (lastDist == null || lastDist != step) {
            lastReportedDistance.put(player.m_20148_(), step);
            
            String message;
            // Below 50 the truncated exact distance is shown, but only when the step changes, so
            // walking from 44 to 41 stays in step 40 and the bar keeps showing 44.
            if (distance < 50) {
                message = "§a§l⚠ БЛИЗКО! ⚠  §f" + (int)distance + " м";
            } else {
                message = "§fДо цели: §e" + step + " м";
            }
            
            player.m_5661_(Component.m_237113_(message), true);
        }
        
        // The tick count modulo 40 limits this warning to one every 40 ticks; inside 30 blocks the
        // second warning also fires every 10 ticks.
        if (distance < 100 && player.f_19797_ % 40 == 0) {
            target.m_5661_(Component.m_237113_("§c§l⚠ ВАС ПРЕСЛЕДУЕТ ПОЛИЦИЯ! ⚠"), true);
        }
        
        if (distance < 30 && player.f_19797_ % 10 == 0) {
            target.m_5661_(Component.m_237113_("§c§l⚠ ПОЛИЦИЯ СОВСЕМ БЛИЗКО! ⚠"), true);
        }
    }
    
    /**
     * Checks the 36-slot main list first, then the main hand, then the offhand, and returns the
     * shared empty stack when none match, so callers test for emptiness rather than null.
     */
    private static ItemStack findTrackingCompass(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof PoliceCompassItem) {
                return stack;
            }
        }
        
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_41720_() instanceof PoliceCompassItem) {
            return mainHand;
        }
        
        ItemStack offHand = player.m_21206_();
        if (offHand.m_41720_() instanceof PoliceCompassItem) {
            return offHand;
        }
        
        return ItemStack.f_41583_;
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the logged-out player's last distance so nothing stale is kept for a later login.
        if (event.getEntity() instanceof ServerPlayer) {
            lastReportedDistance.remove(event.getEntity().m_20148_());
        }
    }
}
