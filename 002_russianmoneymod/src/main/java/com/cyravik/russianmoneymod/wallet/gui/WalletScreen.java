/*
 * Draws the wallet container screen with its background texture, slot labels and balance line all
 * moved 32 pixels above the usual centred position. The ruble total is read from the menu on every
 * frame.
 */
package com.cyravik.russianmoneymod.wallet.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WalletScreen extends AbstractContainerScreen<WalletMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("russianmoneymod", "textures/gui/wallet.png");

    // Твоя настройка сдвига
    private static final int BACKGROUND_OFFSET_Y = -32;

    public WalletScreen(WalletMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        // Рассчитываем размеры так же, как ванильный инвентарь
        this.imageWidth = 176;
        this.imageHeight = 166;
        // With the 176x166 size, the player inventory label sits at 166 - 94 = 72 pixels from the
        // panel top, before the shift is applied.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        this.renderTransparentBackground(guiGraphics);

        // Вычисляем стандартный центр экрана
        int x = (width - imageWidth) / 2;
        // For example, a 427x240 scaled window gives x = 125 and y = 37, which the offset then
        // turns into 5.
        int y = (height - imageHeight) / 2;

        // ПРИМЕНЯЕМ СМЕЩЕНИЕ (уезжаем чуть выше)
        y += BACKGROUND_OFFSET_Y;

        // The texture is drawn at full panel size from its top-left corner, so the image file is
        // expected to be exactly 176x166.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int total = this.menu.getTotalRubles();

        // Рисуем текст на смещенном фоне
        guiGraphics.drawString(this.font, "Баланс: " + total + "₽",
                this.leftPos + 8, this.topPos + 6 - 32, 0x404040, false);

        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Стандартные надписи инвентаря тоже должны съехать вверх
        guiGraphics.pose().pushPose();
        // The pose translation moves the inherited title and inventory labels up by the same 32
        // pixels, and popPose restores the stack for later drawing.
        guiGraphics.pose().translate(0, -32, 0);
        super.renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }
}
