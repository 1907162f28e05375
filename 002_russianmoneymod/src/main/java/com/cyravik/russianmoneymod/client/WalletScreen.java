/*
 * Container screen for a WalletMenu that draws a background texture and a balance line from
 * getTotalRubles. The background, the balance line and the inherited labels are all lifted by 32
 * so they line up with each other.
 */
package com.cyravik.russianmoneymod.client;

import com.cyravik.russianmoneymod.wallet.WalletMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WalletScreen extends AbstractContainerScreen<WalletMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("russianmoneymod", "textures/gui/wallet.png");
    private static final int BACKGROUND_OFFSET_Y = -32;

    public WalletScreen(WalletMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float partialTick, int mx, int my) {
        this.m_280273_(gui);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        // The position is recomputed on each frame rather than kept in f_97735_ and f_97736_. It
        // is centred and then raised by 32 to match BACKGROUND_OFFSET_Y.
        int y = (this.f_96544_ - this.f_97727_) / 2 - 32;
        gui.m_280163_(TEXTURE, x, y, 0.0F, 0.0F, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mx, int my, float pt) {
        super.m_88315_(gui, mx, my, pt);
        int total = this.f_97732_.getTotalRubles();
        // Subtracts the same 32 so the balance text stays on the raised background.
        gui.m_280056_(this.f_96547_, "Баланс: " + total + "₽", this.f_97735_ + 8, this.f_97736_ + 6 - 32, 0x404040, false);
        this.m_280072_(gui, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mx, int my) {
        gui.m_280168_().m_85836_();
        // Shifts the labels drawn by the superclass up by 32. The final call on m_280168_ ends
        // that shift so later drawing is not affected.
        gui.m_280168_().m_252880_(0.0F, BACKGROUND_OFFSET_Y, 0.0F);
        super.m_280003_(gui, mx, my);
        gui.m_280168_().m_85849_();
    }
}
