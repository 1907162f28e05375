/*
 * Client HUD overlay that draws a framed jail countdown while the persistent data of mc.f_91074_
 * holds a positive "jail_time" value. The lambda reads "jail_time" and "jail_reason" from that
 * data and passes them to renderJailTime. renderJailTime formats the seconds, then draws a boxed
 * title, the remaining time, an optional reason and a warning line.
 */
package com.cyravik.russianmoneymod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "russianmoneymod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class JailHudOverlay {

    public static final IGuiOverlay JAIL_HUD = ((gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Returns early when either value is null, so the persistent data is never read from a
        // null object.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        if (mc.f_91074_.getPersistentData().m_128441_("jail_time")) {
            long seconds = mc.f_91074_.getPersistentData().m_128454_("jail_time");
            // A stored value of zero or less draws nothing.
            if (seconds <= 0) return;

            String reason = mc.f_91074_.getPersistentData().m_128461_("jail_reason");
            renderJailTime(guiGraphics, width, height, seconds, reason);
        }
    });

    private static void renderJailTime(GuiGraphics graphics, int width, int height, long seconds, String reason) {
        // Splits the total into h, m and s. For example, 3725 becomes 1, 2 and 5, shown as
        // "01:02:05". 125 has no hours and is shown as "02:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        String timeStr;
        if (hours > 0) {
            timeStr = String.format("%02d:%02d:%02d", hours, minutes, secs);
        } else {
            timeStr = String.format("%02d:%02d", minutes, secs);
        }

        int x = width / 2;
        int y = height / 2 - 40;

        // Fills a 220-wide panel from y - 15 to y + 35. The next four calls draw one-pixel red
        // edges along the top, bottom, left and right of it.
        graphics.m_280509_(x - 110, y - 15, x + 110, y + 35, 0x90000000);
        graphics.m_280509_(x - 110, y - 15, x + 110, y - 14, 0xFFAA0000);
        graphics.m_280509_(x - 110, y + 34, x + 110, y + 35, 0xFFAA0000);
        graphics.m_280509_(x - 110, y - 15, x - 109, y + 35, 0xFFAA0000);
        graphics.m_280509_(x + 109, y - 15, x + 110, y + 35, 0xFFAA0000);

        Minecraft mc = Minecraft.m_91087_();
        // The text x offsets are fixed, not measured from the text width.
        graphics.m_280430_(mc.f_91062_, Component.m_237113_("⛓️ §c§lТЮРЬМА §r⛓️"), x - 50, y - 10, 0xFFFFFF);

        String infoText = "§fОсталось: §e" + timeStr;
        graphics.m_280430_(mc.f_91062_, Component.m_237113_(infoText), x - 45, y + 2, 0xFFFFFF);

        // The reason line is skipped when the reason is null, empty or the literal string "null".
        if (reason != null && !reason.isEmpty() && !reason.equals("null") && !reason.equals("")) {
            graphics.m_280430_(mc.f_91062_, Component.m_237113_("§7Причина: §f" + reason), x - 45, y + 14, 0xFFFFFF);
        }

        graphics.m_280430_(mc.f_91062_, Component.m_237113_("§c§l⚠ НЕ ПОКИДАЙТЕ КАМЕРУ ⚠"), x - 85, y + 26, 0xFFFFFF);
    }
}
