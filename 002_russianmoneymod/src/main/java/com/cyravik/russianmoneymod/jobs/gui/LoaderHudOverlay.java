/*
 * Draws a loader-job panel above the hotbar on the client, with the player's loader level, a box
 * count against the config requirement for that level, and a green-to-yellow progress bar. If the
 * transport manager holds an active order for the player, a status line for its stage with a
 * countdown is drawn above the panel. Each frame reads values fresh from LoaderProgressManager,
 * TransportManager and ServerConfig through the player's client-side level. Nothing is cached
 * between frames. Nothing is drawn unless the player's persistent data carries the loader-job
 * flag.
 */
package com.cyravik.russianmoneymod.jobs.gui;

import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;
import com.cyravik.russianmoneymod.jobs.data.TransportOrder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Subscribes on the mod bus and only on the client, so registerOverlay runs once when GUI layers
 * are registered.
 */
@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class LoaderHudOverlay {

    @SubscribeEvent
    public static void registerOverlay(RegisterGuiLayersEvent event) {
        // Registering above HOTBAR makes this layer draw after the hotbar, so the panel sits on
        // top of it.
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("russianmoneymod", "loader_hud"),
                (guiGraphics, partialTick) -> {
                    Minecraft mc = Minecraft.getInstance();
                    LocalPlayer player = mc.player;
                    // There is no local player before joining a world, so the layer skips drawing
                    // until then.
                    if (player == null) return;
                    
                    // Проверяем есть ли задание у грузчика
                    if (!player.getPersistentData().getBoolean("rm_has_loader_job")) {
                        return;
                    }

                    LoaderProgressManager lpm = LoaderProgressManager.get(player.level());
                    int level = lpm.getLevel(player.getUUID());
                    int boxes = lpm.getBoxesInLevel(player.getUUID());
                    int maxLevel = ServerConfig.COMMON.loader.maxLevel.get();
                    // Requirements are read at index level - 1, so entry 0 is the box count needed
                    // while at level 1.
                    List<? extends Integer> req = ServerConfig.COMMON.loader.levelUpRequirements.get();

                    int screenWidth = mc.getWindow().getGuiScaledWidth();
                    int screenHeight = mc.getWindow().getGuiScaledHeight();
                    
                    int barWidth = 220;
                    int barHeight = 32;
                    // For a scaled width of 427, x = (427 - 220) / 2 = 103, which centres the
                    // 220-pixel panel.
                    int x = (screenWidth - barWidth) / 2; // Центрированно
                    // The panel is 32 pixels tall plus a 4-pixel shadow, so its bottom edge lands
                    // 16 pixels above the screen bottom.
                    int y = screenHeight - 52; // Над хотбаром

                    // Красивый фон HUD (несколько слоев)
                    // Тень
                    guiGraphics.fill(x - 4, y - 4, x + barWidth + 4, y + barHeight + 4, 0xCC000000);
                    // Основной фон (тёмно-серый)
                    guiGraphics.fill(x - 2, y - 2, x + barWidth + 2, y + barHeight + 2, 0xAA222222);
                    // Рамка (ярко-зелёная)
                    guiGraphics.fill(x - 3, y - 3, x + barWidth + 3, y - 2, 0xFF00AA00); // Верх
                    // The four one-pixel lines sit between the shadow and the background and form
                    // a frame around the panel.
                    guiGraphics.fill(x - 3, y + barHeight + 2, x + barWidth + 3, y + barHeight + 3, 0xFF00AA00); // Низ
                    guiGraphics.fill(x - 3, y - 3, x - 2, y + barHeight + 3, 0xFF00AA00); // Лево
                    guiGraphics.fill(x + barWidth + 2, y - 3, x + barWidth + 3, y + barHeight + 3, 0xFF00AA00); // Право

                    // Верхняя строка: Уровень + Прогресс
                    guiGraphics.drawString(mc.font,
                            Component.literal("§eУровень " + level),
                            x + 6, y + 4, 0xFFFFFF, false);

                    String progressText;
                    // The max-level case is checked first so MAX shows even when a requirement
                    // exists for that level. The size guard keeps req.get in range, and a list too
                    // short for the level shows ERROR instead.
                    if (level >= maxLevel) {
                        progressText = "§aМАКСИМУМ";
                    } else if (level - 1 < req.size()) {
                        int needed = req.get(level - 1);
                        progressText = "§7" + boxes + "/" + needed;
                    } else {
                        progressText = "§cERROR";
                    }
                    // Subtracting the measured width right-aligns the text so it ends 6 pixels
                    // inside the panel's right edge.
                    int textWidth = mc.font.width(progressText);
                    guiGraphics.drawString(mc.font,
                            Component.literal(progressText),
                            x + barWidth - textWidth - 6, y + 4, 0xFFFFFF, false);

                    // Полоса прогресса (нижняя часть)
                    int fillX = x + 6;
                    int fillY = y + 24;
                    int fillMaxWidth = barWidth - 12;
                    int fillHeight = 4;

                    // Фон полосы (тёмно-серый)
                    guiGraphics.fill(fillX, fillY, fillX + fillMaxWidth, fillY + fillHeight, 0xFF444444);

                    // The same two conditions as the text above decide this. At max level, or with
                    // no requirement entry, the bar is drawn fully green.
                    if (level >= maxLevel || level - 1 >= req.size()) {
                        // Макс уровень - полностью зелёная
                        guiGraphics.fill(fillX, fillY, fillX + fillMaxWidth, fillY + fillHeight, 0xFF00FF00);
                    } else {
                        // Прогресс с градиентом
                        int needed = req.get(level - 1);
                        // Clamping stops the bar growing past its track when boxes exceed the
                        // requirement. For example, 15 of 20 boxes gives 15 / 20 * 208 = 156
                        // pixels.
                        int progress = Math.min(boxes, needed);
                        int fillWidth = (int)((float) progress / needed * fillMaxWidth);
                        
                        // Градиент от зелёного к жёлтому
                        for (int i = 0; i < fillWidth; i++) {
                            // The ratio runs from 0 up to just under 1 across the filled width.
                            // Red rises from 0 toward 200 and green falls from 255 toward 155, so
                            // halfway along the colour is about r=100, g=205.
                            float ratio = (float)i / fillWidth;
                            int r = (int)(0.0F + ratio * 200.0F);
                            int g = (int)(255.0F - ratio * 100.0F);
                            int b = 0;
                            // Packs the channels into ARGB with full opacity.
                            int color = 0xFF000000 | (r << 16) | (g << 8) | b;
                            guiGraphics.fill(fillX + i, fillY, fillX + i + 1, fillY + fillHeight, color);
                        }
                    }

                    // Статус транспортировки (над основной полосой)
                    TransportManager tm = TransportManager.get(player.level());
                    TransportOrder order = tm.getActiveOrder(player.getUUID());
                    if (order != null) {
                        // Gives whole seconds since the current stage began, assuming
                        // stageStartTime holds wall-clock milliseconds.
                        long elapsed = (System.currentTimeMillis() - order.stageStartTime) / 1000;
                        int loadTime = ServerConfig.COMMON.transport.loadTimeSeconds.get();
                        int unloadTime = ServerConfig.COMMON.transport.unloadTimeSeconds.get();
                        String status = "";
                        // Any other stage leaves status empty, so no line is drawn for it.
                        switch (order.stage) {
                            case LOADING -> {
                                int rem = loadTime - (int) elapsed;
                                status = "§eЗагрузка... " + Math.max(rem, 0) + " сек";
                            }
                            case DRIVING -> status = "§aВ пути → " + order.deliveryPointName;
                            case UNLOADING -> {
                                int rem = unloadTime - (int) elapsed;
                                status = "§eРазгрузка... " + Math.max(rem, 0) + " сек";
                            }
                            default -> {}
                        }
                        if (!status.isEmpty()) {
                            // The status is centred on the whole screen, not the panel, and sits
                            // 14 pixels above the panel's top.
                            int statusX = (screenWidth - mc.font.width(status)) / 2;
                            guiGraphics.drawString(mc.font, Component.literal(status),
                                    statusX, y - 14, 0xFFFFFF, true);
                        }
                    }
                }
        );
    }
}
