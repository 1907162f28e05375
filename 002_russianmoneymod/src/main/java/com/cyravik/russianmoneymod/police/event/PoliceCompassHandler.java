/*
 * Runs on the server each player tick to drive the police tracking compass. Every second tick it
 * finds a compass in the officer's inventory, reads its target UUID and checks that the target is
 * online and still wanted. If any check fails, one compass is consumed. While both share a level,
 * the officer's action bar shows the distance only when it crosses into another ten-block bucket,
 * and the target gets periodic warnings.
 */
package com.cyravik.russianmoneymod.police.event;

import com.cyravik.russianmoneymod.police.item.PoliceCompassItem;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class PoliceCompassHandler {
    
    /**
     * Last rounded distance shown to each officer, keyed by the officer's UUID; an absent entry
     * forces the next tick to display, so every path that stops tracking removes it.
     */
    private static final Map<UUID, Integer> lastReportedDistance = new HashMap<>();
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Проверяем только каждые 2 тика для производительности
        if (event.getEntity().tickCount % 2 != 0) return;
        
        if (!(event.getEntity() instanceof ServerPlayer officer)) {
            return;
        }
        
        // Ищем компас в инвентаре
        ItemStack compass = findTrackingCompass(officer);
        if (compass.isEmpty()) {
            lastReportedDistance.remove(officer.getUUID());
            return;
        }
        
        // Получаем UUID цели
        UUID targetId = PoliceCompassItem.getTargetUUID(compass);
        if (targetId == null) {
            // A compass with no readable target is consumed like one whose target is lost, but
            // without a message.
            compass.shrink(1);
            lastReportedDistance.remove(officer.getUUID());
            return;
        }
        
        // Ищем цель онлайн
        ServerPlayer target = officer.getServer().getPlayerList().getPlayer(targetId);
        
        // Если цель потеряна, компас сгорает
        WantedSystem wanted = WantedSystem.get(officer.level());
        
        // shrink(1) acts on the live stack returned by findTrackingCompass, so one compass is
        // removed from the inventory.
        if (target == null || !wanted.isWanted(targetId)) {
            officer.displayClientMessage(
                Component.literal("§c§l⚠ ЦЕЛЬ ПОТЕРЯНА! ⚠"), 
                true
            );
            compass.shrink(1);
            lastReportedDistance.remove(officer.getUUID());
            return;
        }
        
        // A target in another dimension has no comparable distance, so nothing is shown.
        if (target.level() != officer.level()) {
            lastReportedDistance.remove(officer.getUUID());
            return;
        }
        
        // Отслеживаем расстояние
        double distance = Math.sqrt(officer.distanceToSqr(target));
        // Math.round rounds half up on the scaled value: 47.3 becomes 4.73, rounds to 5 and gives
        // 50; 44.9 gives 40.
        int roundedDistance = (int) Math.round(distance / 10) * 10; // Округляем до ближайших 10 блоков
        
        // Проверяем, изменилось ли округлённое расстояние
        Integer lastDistance = lastReportedDistance.get(officer.getUUID());
        // The stored value is always a multiple of ten, so any bucket change passes: moving from
        // 40 to 50 gives a difference of 10 and updates, while staying at 40 sends nothing.
        if (lastDistance == null || Math.abs(lastDistance - roundedDistance) >= 10) {
            lastReportedDistance.put(officer.getUUID(), roundedDistance);
            
            // Показываем расстояние
            String distanceText;
            // Under 50 blocks the truncated exact distance is shown, but it is resent only on a
            // bucket change, not every tick.
            if (distance < 50) {
                distanceText = "§a§l⚠ БЛИЗКО! ⚠  §f" + (int)distance + " м";
            } else {
                distanceText = "§fДо цели: §e" + roundedDistance + " м";
            }
            
            officer.displayClientMessage(
                Component.literal(distanceText), 
                true
            );
        }
        
        // Подсказка преступнику, если полиция близко (каждые 40 тиков)
        if (distance < 100 && officer.tickCount % 40 == 0) {
            target.displayClientMessage(
                Component.literal("§c§l⚠ ВАС ПРЕСЛЕДУЕТ ПОЛИЦИЯ! ⚠"), 
                true
            );
        }
        
        // Очень близко (меньше 30 блоков)
        if (distance < 30 && officer.tickCount % 10 == 0) {
            target.displayClientMessage(
                Component.literal("§c§l⚠ ПОЛИЦИЯ СОВСЕМ БЛИЗКО! ⚠"), 
                true
            );
        }
    }
    
    /**
     * Searches the main inventory list in slot order before the hands and returns the first match,
     * or ItemStack.EMPTY if none.
     */
    private static ItemStack findTrackingCompass(ServerPlayer player) {
        // Проверяем основной инвентарь
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof PoliceCompassItem) {
                return stack;
            }
        }
        
        // Проверяем руки
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof PoliceCompassItem) return main;
        
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof PoliceCompassItem) return off;
        
        return ItemStack.EMPTY;
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Когда игрок выходит, очищаем трекинг
        if (event.getEntity() instanceof ServerPlayer player) {
            lastReportedDistance.remove(player.getUUID());
        }
    }
}
