/*
 * Draws a jail panel on the client, in a GUI layer placed above the vanilla hotbar. The layer is
 * registered on the mod event bus on the client side only. Each frame it reads jail_time and
 * jail_reason from the local player's persistent data, the same keys the server tick handler
 * writes. It draws nothing when the key is absent or holds zero or less. renderJailTime turns the
 * seconds into a clock string and lays out a framed box near the centre of the screen.
 */
package com.cyravik.russianmoneymod.jail.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class JailHudOverlay {

    @SubscribeEvent
    public static void registerOverlay(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("russianmoneymod", "jail_hud"),
                (guiGraphics, partialTick) -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The layer can run before a player or level exists, for example on loading
                    // screens, so it returns early then.
                    if (mc.player == null || mc.level == null) return;

                    // Проверяем, есть ли данные о тюремном времени
                    if (mc.player.getPersistentData().contains("jail_time")) {
                        long seconds = mc.player.getPersistentData().getLong("jail_time");
                        // A value of zero or less means the sentence is over, so the panel is
                        // hidden even though the key is still present.
                        if (seconds <= 0) return;

                        String reason = mc.player.getPersistentData().getString("jail_reason");

                        renderJailTime(guiGraphics,
                                mc.getWindow().getGuiScaledWidth(),
                                mc.getWindow().getGuiScaledHeight(),
                                seconds,
                                reason);
                    }
                });
    }

    private static void renderJailTime(GuiGraphics graphics, int width, int height, long seconds, String reason) {
        // Example: 3725 seconds gives 1 h, 2 min, 5 s and shows "01:02:05"; 125 seconds shows
        // "02:05" because the hours are left out when they are zero.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        String timeStr;
        if (hours > 0) {
            timeStr = String.format("%02d:%02d:%02d", hours, minutes, secs);
        } else {
            timeStr = String.format("%02d:%02d", minutes, secs);
        }

        // Центр экрана, чуть выше середины
        int x = width / 2;
        // The box spans x ± 110 and y - 15 to y + 35, so it is 220 by 50 pixels in GUI-scaled
        // units.
        int y = height / 2 - 40;

        // Полупрозрачный черный фон с красной рамкой
        graphics.fill(x - 110, y - 15, x + 110, y + 35, 0x90000000);
        // Four strips one pixel thick form the border: top, bottom, left and right.
        graphics.fill(x - 110, y - 15, x + 110, y - 14, 0xFFAA0000);
        graphics.fill(x - 110, y + 34, x + 110, y + 35, 0xFFAA0000);
        graphics.fill(x - 110, y - 15, x - 109, y + 35, 0xFFAA0000);
        graphics.fill(x + 109, y - 15, x + 110, y + 35, 0xFFAA0000);

        Minecraft mc = Minecraft.getInstance();

        // Заголовок
        Component title = Component.literal("⛓️ §c§lТЮРЬМА §r⛓️");
        // Text is placed at fixed offsets from the centre, not measured by font width, so longer
        // strings are not centred.
        graphics.drawString(mc.font, title, x - 50, y - 10, 0xFFFFFF);

        // Оставшееся время
        Component timeComp = Component.literal("§fОсталось: §e" + timeStr);
        graphics.drawString(mc.font, timeComp, x - 45, y + 2, 0xFFFFFF);

        // Причина (если есть)
        if (reason != null && !reason.isEmpty() && !reason.equals("null")) {
            Component reasonComp = Component.literal("§7Причина: §f" + reason);
            graphics.drawString(mc.font, reasonComp, x - 45, y + 14, 0xFFFFFF);
        }

        // Предупреждение внизу
        Component warn = Component.literal("§c§l⚠ НЕ ПОКИДАЙТЕ КАМЕРУ ⚠");
        graphics.drawString(mc.font, warn, x - 85, y + 26, 0xFFFFFF);
    }
}
