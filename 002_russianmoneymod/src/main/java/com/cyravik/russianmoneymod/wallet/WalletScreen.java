package com.cyravik.russianmoneymod.wallet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WalletScreen extends AbstractContainerScreen<WalletMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("russianmoneymod", "textures/gui/wallet.png");

    // Значение, на которое сдвигаем фон и надписи вверх
    private static final int BACKGROUND_OFFSET_Y = -32;

    public WalletScreen(WalletMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Размеры окна
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Смещение подписи по Y
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float partialTicks, int mouseX, int mouseY) {
        // Рисуем полупрозрачный черный фон вокруг окна
        this.m_280273_(gui);

        // Определяем левый верхний угол нашего “окна” в центре экрана
        int x = (this.f_96543_ - this.f_97726_) / 2;
        // Integer division rounds down when the leftover space is odd. The line after this raises
        // the window by 32 pixels.
        int y = (this.f_96544_ - this.f_97727_) / 2;
        // Сдвигаем фон выше
        y += BACKGROUND_OFFSET_Y;

        // Рисуем текстуру шириной imageWidth и высотой imageHeight
        gui.m_280163_(TEXTURE, x, y, 0.0F, 0.0F, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        // Сначала рендерим фон и слоты
        super.m_88315_(gui, mouseX, mouseY, partialTicks);

        // Отображаем баланс (8, 6 – относительно левого верхнего угла окна)
        int total = this.f_97732_.getTotalRubles();
        // BACKGROUND_OFFSET_Y is added here as well so the text stays aligned with the raised
        // background.
        gui.m_280056_(
                this.f_96547_,
                "Баланс: " + total + "₽",
                this.f_97735_ + 8,
                this.f_97736_ + 6 + BACKGROUND_OFFSET_Y,
                0x404040, false
        );

        // Подсказки при наведении
        this.m_280072_(gui, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mouseX, int mouseY) {
        // Сдвигаем матрицу по Y перед отрисовкой
        gui.m_280168_().m_85836_();                   // сохраняем текущее состояние трансформаций
        // Everything the super call draws is moved by -32 on Y. The push before and the pop after
        // keep this shift from affecting later drawing.
        gui.m_280168_().m_252880_(0.0f, BACKGROUND_OFFSET_Y, 0.0f);
        super.m_280003_(gui, mouseX, mouseY);         // рисуем с учётом сдвига
        gui.m_280168_().m_85849_();                   // возвращаем трансформации к исходным
    }
}
