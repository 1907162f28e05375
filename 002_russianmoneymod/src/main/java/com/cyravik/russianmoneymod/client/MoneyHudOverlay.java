package com.cyravik.russianmoneymod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class MoneyHudOverlay {

    public static final IGuiOverlay HUD_MONEY = ((gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // This is shown only while rm_has_loader_job is set in the client's persistent data.
        if (mc.f_91074_.getPersistentData().m_128471_("rm_has_loader_job")) {
            int earned = mc.f_91074_.getPersistentData().m_128451_("rm_earned_money");

            String text = Component.m_237110_("hud.money_earned", new Object[]{earned}).getString();

            // Centred on the text's pixel width, 50 px above the bottom edge.
            int x = (width / 2) - (mc.f_91062_.m_92895_(text) / 2);
            int y = height - 50;

            guiGraphics.m_280430_(mc.f_91062_, Component.m_237113_(text), x, y, 0x00FF00);
        }
    });
}
