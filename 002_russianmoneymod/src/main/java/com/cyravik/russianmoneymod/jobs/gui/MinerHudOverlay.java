/*
 * Draws a small panel in the top-right corner with the current miner shift's earnings and mined
 * block count. Both values, and the flag that gates the panel, are read each frame from the local
 * player's persistent data. As a LayeredDraw.Layer, it draws only when registered as a GUI layer.
 */
package com.cyravik.russianmoneymod.jobs.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * HUD для шахтёра.
 *
 * Показывает заработок и количество добытых блоков за смену
 * по данным из persistent data игрока.
 */
public class MinerHudOverlay implements LayeredDraw.Layer {

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // HUD показываем только если у игрока есть флаг смены шахтёра
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("rm_has_miner_job")) {
            return;
        }

        // CompoundTag.getInt returns 0 for a missing key, so a shift without stored values shows
        // zero.
        int earned = data.getInt("rm_miner_earned");
        int blocks = data.getInt("rm_miner_blocks");

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int y = 8;
        // x is the right edge minus 4. The background spans from x - 150 to x + 2 and is 34 pixels
        // tall, with three text rows 10 pixels apart.
        int x = screenWidth - 4;

        graphics.fill(x - 150, y - 2, x + 2, y + 32, 0x88000000);
        graphics.drawString(mc.font, Component.literal("§e⛏ Смена шахтёра"), x - 146, y, 0xFFFFFF, true);
        graphics.drawString(mc.font, Component.literal("§7Заработано: §a" + earned + "₽"), x - 146, y + 10, 0xFFFFFF, true);
        graphics.drawString(mc.font, Component.literal("§7Блоков: §f" + blocks), x - 146, y + 20, 0xFFFFFF, true);
    }
}
