/*
 * Client screen for an ATMMenu that lets the player pick a preset amount and then send it to the
 * server as an ATMOperationPacket. The six preset buttons only store the amount in the menu
 * through setSelectedAmount. The "+" and "-" buttons read it back and send it with operation code
 * 0 or 1. Every frame, m_88315_ re-reads the card, balance and selection from the menu to enable
 * or disable the buttons and to draw two text lines. It uses the button fields created in m_7856_,
 * so it has to run after m_7856_.
 */
package com.cyravik.russianmoneymod.client;

import com.cyravik.russianmoneymod.network.ATMOperationPacket;
import com.cyravik.russianmoneymod.network.PacketHandler;
import com.cyravik.russianmoneymod.wallet.ATMMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ATMScreen extends AbstractContainerScreen<ATMMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("russianmoneymod", "textures/gui/atm_gui.png");
    private static final int BACKGROUND_OFFSET_Y = -20;

    private Button depositBtn;
    private Button withdrawBtn;
    private Button[] amountBtns;

    public ATMScreen(ATMMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 180;
        this.f_97727_ = 170;
        this.f_97731_ = this.f_97727_ - 94; // 76
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        // The horizontal value is centred, for example (400 - 180) / 2 = 110 when f_96543_ is 400.
        // The vertical value is centred the same way and then lifted by 20, the same amount as
        // BACKGROUND_OFFSET_Y.
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2 - 20;

        int[] amounts = {50, 100, 200, 500, 1000, 5000};
        amountBtns = new Button[amounts.length];

        int x = f_97735_ + 8;
        int y = f_97736_ + 10;
        int w = 35;
        int h = 16;
        int sp = 3;

        // Lays the amounts out in a grid of two columns and three rows with a 38 by 19 step. For
        // example, i = 3 gives column 1 and row 1, so the button sits at x + 38, y + 19.
        for (int i = 0; i < amounts.length; i++) {
            // The loop index changes on each pass, so the amount is copied into a final local for
            // the click lambda to capture.
            final int amt = amounts[i];
            int col = i % 2;
            int row = i / 2;

            amountBtns[i] = Button.m_253074_(Component.m_237113_(amt + "₽"), btn -> {
                        this.f_97732_.setSelectedAmount(amt);
                    })
                    .m_252987_(x + col * (w + sp), y + row * (h + sp), w, h)
                    .m_253136_();

            this.m_142416_(amountBtns[i]);
        }

        // Puts the operation buttons on a fourth row, just below the three preset rows: y + 3 * 19
        // = y + 57.
        int opY = y + 3 * (h + sp);
        depositBtn = Button.m_253074_(Component.m_237113_("+"), btn -> {
            // A selection of zero sends nothing. m_88315_ also keeps this button disabled in that
            // case.
            if (this.f_97732_.getSelectedAmount() > 0) {
                PacketHandler.INSTANCE.sendToServer(new ATMOperationPacket(0, this.f_97732_.getSelectedAmount()));
            }
        })
                .m_252987_(x, opY, w, h)
                .m_253136_();

        withdrawBtn = Button.m_253074_(Component.m_237113_("-"), btn -> {
            if (this.f_97732_.getSelectedAmount() > 0) {
                // Operation code 1 marks the "-" button; the "+" button sends 0 with the same
                // amount.
                PacketHandler.INSTANCE.sendToServer(new ATMOperationPacket(1, this.f_97732_.getSelectedAmount()));
            }
        })
                .m_252987_(x + w + sp, opY, w, h)
                .m_253136_();

        this.m_142416_(depositBtn);
        this.m_142416_(withdrawBtn);
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float pt, int mx, int my) {
        this.m_280273_(gui);
        gui.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mx, int my, float pt) {
        super.m_88315_(gui, mx, my, pt);

        // hasCard is true when m_41619_ returns false for the card stack held by the menu.
        boolean hasCard = !this.f_97732_.getCard().m_41619_();
        int balance = this.f_97732_.getBalance();
        int selected = this.f_97732_.getSelectedAmount();

        // None of the preset buttons can be used until a card is present.
        for (Button b : amountBtns) {
            b.f_93623_ = hasCard;
        }

        depositBtn.f_93623_ = hasCard && selected > 0;
        // "-" also needs a balance that covers the selection. For example, a balance of 300 with
        // 500 selected leaves it disabled.
        withdrawBtn.f_93623_ = hasCard && selected > 0 && balance >= selected;

        // The text starts at x + 84, just right of the button grid, which ends at 8 + 35 + 3 + 35
        // = 81.
        gui.m_280056_(this.f_96547_, "Баланс: " + balance + "₽", this.f_97735_ + 84, this.f_97736_ + 10, 0x404040, false);
        gui.m_280056_(this.f_96547_, "Выбрано: " + selected + "₽", this.f_97735_ + 84, this.f_97736_ + 20, 0x404040, false);

        this.m_280072_(gui, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mx, int my) {
        gui.m_280168_().m_85836_();
        // The calls on m_280168_ bracket only the title draw with the vertical offset of -20 from
        // BACKGROUND_OFFSET_Y.
        gui.m_280168_().m_252880_(0.0F, BACKGROUND_OFFSET_Y, 0.0F);
        // The title is drawn at the inventory label row
        gui.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
        gui.m_280168_().m_85849_();
    }
}
