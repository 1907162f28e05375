/*
 * Client-side HUD layer that shows the local player's wanted level as a row of star icons,
 * registered above the hotbar layer and drawn near the top-right corner. The level is held in a
 * static field that WantedSyncPacket fills. While drawing, the layer polls the server for it by
 * sending a WantedRequestPacket at most once every two seconds.
 */
package com.cyravik.russianmoneymod.wanted.gui;

import com.cyravik.russianmoneymod.wanted.network.WantedRequestPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class WantedHudOverlay {

    /**
     * Zero hides the stars, and the value stays at zero until the first sync reply arrives.
     */
    private static int wantedLevel = 0;
    private static long lastUpdate = 0;

    private static final ResourceLocation STAR_TEXTURE = ResourceLocation.fromNamespaceAndPath("russianmoneymod", "textures/gui/star.png");

    @SubscribeEvent
    public static void registerOverlay(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("russianmoneymod", "wanted_hud"),
                (guiGraphics, partialTick) -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null || mc.level == null) return;

                    // The timestamp is reset even when there is no connection, so the next attempt
                    // waits another two seconds.
                    if (System.currentTimeMillis() - lastUpdate > 2000) {
                        lastUpdate = System.currentTimeMillis();
                        if (mc.getConnection() != null) {
                            PacketDistributor.sendToServer(new WantedRequestPacket());
                        }
                    }

                    // The poll runs before this check, so a player at level zero still learns when
                    // they become wanted.
                    if (wantedLevel <= 0) return;

                    int screenWidth = mc.getWindow().getGuiScaledWidth();
                    renderWantedStars(guiGraphics, screenWidth, wantedLevel);
                }
        );
    }

    private static void renderWantedStars(GuiGraphics graphics, int width, int level) {
        // Stars start 130 pixels from the right edge and move 18 pixels right for each level; at
        // level 6 the last star spans width - 40 to width - 24.
        int starX = width - 130;
        int starY = 10;
        int starSize = 16;
        int spacing = 2;

        for (int i = 0; i < level; i++) {
            int x = starX + i * (starSize + spacing);
            graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.blit(
                    STAR_TEXTURE,
                    x, starY,
                    0, 0,
                    starSize, starSize,
                    starSize, starSize
            );
        }
        graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public static void setWantedLevel(int level) {
        wantedLevel = level;
    }
}
