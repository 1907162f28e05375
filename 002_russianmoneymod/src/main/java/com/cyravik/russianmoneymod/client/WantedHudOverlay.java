/*
 * Client overlay that shows the player's wanted level as stars in the top-right corner. The level
 * is kept in a static field that only setWantedLevel changes. On each render, the overlay sends a
 * WantedRequestPacket at most once every two seconds and then draws one star per level.
 * registerOverlay adds the overlay above all other overlays under the id "wanted_level".
 */
package com.cyravik.russianmoneymod.client;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.network.PacketHandler;
import com.cyravik.russianmoneymod.network.WantedRequestPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class WantedHudOverlay {

    /**
     * Shared between setWantedLevel and the render lambda. It starts at 0, so no stars show until
     * a level is set.
     */
    private static int wantedLevel = 0;
    /**
     * Time of the last request in milliseconds. Starting at 0 means the first frame sends a
     * request at once.
     */
    private static long lastUpdate = 0;

    private static final ResourceLocation STAR_TEXTURE = new ResourceLocation("russianmoneymod", "textures/gui/star.png");

    public static final IGuiOverlay WANTED_HUD = ((gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Ask the server for the current wanted level at most every 2 seconds
        if (System.currentTimeMillis() - lastUpdate > 2000) {
            // The timestamp is updated before the m_91403_ check, so when that check fails the
            // next attempt still waits another two seconds.
            lastUpdate = System.currentTimeMillis();
            if (mc.m_91403_() != null) {
                PacketHandler.INSTANCE.sendToServer(new WantedRequestPacket());
            }
        }

        if (wantedLevel > 0) {
            renderWantedStars(guiGraphics, width, height, wantedLevel);
        }
    });

    private static void renderWantedStars(GuiGraphics graphics, int width, int height, int level) {
        // Stars start 130 units from the right edge, 18 apart. A level of 3 spans 16 + 2 * 18 = 52
        // units, and up to seven stars fit inside the 130-unit margin.
        int starX = width - 130;
        int starY = 10;
        int starSize = 16;
        int spacing = 2;

        for (int i = 0; i < level; i++) {
            int x = starX + i * (starSize + spacing);
            // m_280246_ gets all ones before each star and once more after the loop, leaving it at
            // those values for whatever draws next.
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.m_280163_(STAR_TEXTURE, x, starY, 0.0F, 0.0F, starSize, starSize, starSize, starSize);
        }
        graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);

    }

    /**
     * The value is stored as given. Zero or a negative level shows no stars.
     */
    public static void setWantedLevel(int level) {
        wantedLevel = level;
    }

    @SubscribeEvent
    public static void registerOverlay(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("wanted_level", WANTED_HUD);
        RussianMoneyMod.LOGGER.info("Wanted HUD overlay registered");
    }
}
