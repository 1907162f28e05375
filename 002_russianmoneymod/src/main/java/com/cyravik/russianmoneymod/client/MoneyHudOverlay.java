/*
 * Layer that shows the earned-money line centred near the bottom of the screen, but only while the
 * player's persistent data has the "rm_has_loader_job" flag set. The amount comes from
 * "rm_earned_money".
 */
package com.cyravik.russianmoneymod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

public class MoneyHudOverlay {

    public static final LayeredDraw.Layer HUD_MONEY = ((guiGraphics, deltaTracker) -> {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();

        if (mc.player.getPersistentData().getBoolean("rm_has_loader_job")) {
            int earned = mc.player.getPersistentData().getInt("rm_earned_money");

            String text = Component.translatable("hud.money_earned", new Object[]{earned}).getString();

            // Centres the line by its measured width. For example, a width of 320 and text 100
            // wide give 160 - 50 = 110. The line sits 50 above the bottom edge.
            int x = (width / 2) - (mc.font.width(text) / 2);
            int y = height - 50;

            guiGraphics.drawString(mc.font, Component.literal(text), x, y, 0x00FF00);
        }
    });
}
