/*
 * Client screen for ATMMenu. A 2-by-3 grid of amount buttons stores the chosen amount in the menu,
 * and the "+" and "-" buttons send an ATMOperationPacket to the server with operation 0 or 1 and
 * that amount. Each frame it reads the card slot, the synced balance and the selection from the
 * menu to enable buttons and draw text. The whole window sits 20 pixels above a centred layout.
 */
package com.cyravik.russianmoneymod.bank.gui;

import com.cyravik.russianmoneymod.bank.network.ATMOperationPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class ATMScreen extends AbstractContainerScreen<ATMMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("russianmoneymod", "textures/gui/atm_gui.png");
    // Смещение фона вверх на 20 пикселей
    private static final int BACKGROUND_OFFSET_Y = -20;
    private Button depositBtn;
    private Button withdrawBtn;
    private Button[] amountBtns;

    public ATMScreen(ATMMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 180;
        this.imageHeight = 170;
        // Puts the inventory label 76 pixels below the window top; renderLabels then lifts it a
        // further 20.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Overwrites the centring that super.init() computed and applies the upward offset; the
        // buttons below are placed from these values, so this must come first.
        this.leftPos = (width - imageWidth) / 2;
        this.topPos = (height - imageHeight) / 2 + BACKGROUND_OFFSET_Y;

        int[] amounts = {50, 100, 200, 500, 1000, 5000};
        amountBtns = new Button[amounts.length];

        int x = leftPos + 8;
        int y = topPos + 10;
        int w = 35, h = 16, sp = 3;

        for (int i = 0; i < amounts.length; i++) {
            int amt = amounts[i];
            // Gives two columns and three rows. For example, i = 3 (500) is col 1, row 1, so it
            // sits at x + 38, y + 19.
            int col = i % 2;
            int row = i / 2;

            // Each lambda captures its own amt; a click only changes the selection in this
            // client's menu and sends nothing.
            amountBtns[i] = Button.builder(Component.literal(amt + "₽"), btn -> {
                        menu.setSelectedAmount(amt);
                    })
                    .bounds(x + col * (w + sp), y + row * (h + sp), w, h)
                    .build();
            addRenderableWidget(amountBtns[i]);
        }

        // Puts "+" and "-" one row below the grid, at y + 57.
        int opY = y + 3 * (h + sp);
        depositBtn = Button.builder(Component.literal("+"), btn -> {
            // A selection of 0 or less sends nothing.
            if (menu.getSelectedAmount() > 0) {
                PacketDistributor.sendToServer(
                        new ATMOperationPacket(0, menu.getSelectedAmount()));
            }
        }).bounds(x, opY, w, h).build();

        withdrawBtn = Button.builder(Component.literal("-"), btn -> {
            if (menu.getSelectedAmount() > 0) {
                PacketDistributor.sendToServer(
                        new ATMOperationPacket(1, menu.getSelectedAmount()));
            }
        }).bounds(x + w + sp, opY, w, h).build();

        addRenderableWidget(depositBtn);
        addRenderableWidget(withdrawBtn);
    }

    @Override
    protected void renderBg(GuiGraphics gui, float pt, int mx, int my) {
        this.renderTransparentBackground(gui);
        // Рисуем фон со смещением вверх на BACKGROUND_OFFSET_Y
        gui.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float pt) {
        super.render(gui, mx, my, pt);
        boolean hasCard = !menu.getCard().isEmpty();
        int balance = menu.getBalance();
        int selected = menu.getSelectedAmount();

        // Button states are set again on every frame. Withdraw also needs the synced balance to
        // cover the selection: a balance of 120 allows 50 and 100 but not 200.
        for (Button b : amountBtns) b.active = hasCard;
        depositBtn.active = hasCard && selected > 0;
        withdrawBtn.active = hasCard && selected > 0 && balance >= selected;

        // Text starts at x 84, just right of the button grid, which ends at 8 + 35 + 3 + 35 = 81.
        gui.drawString(font, "Баланс: " + balance + "₽", leftPos + 84, topPos + 10, 0x404040, false);
        gui.drawString(font, "Выбрано: " + selected + "₽", leftPos + 84, topPos + 20, 0x404040, false);
        this.renderTooltip(gui, mx, my);
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        // Метка "Инвентарь" смещена вверх на то же значение
        gui.pose().pushPose();
        gui.pose().translate(0, BACKGROUND_OFFSET_Y, 0); // смещаем вверх
        gui.drawString(font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
        gui.pose().popPose();
    }
}
