package com.cyravik.russianmoneymod.plots;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class PlotTextRenderer {
    /**
     * Empty lambda, so this overlay draws nothing.
     */
    public static final IGuiOverlay PLOT_TEXT = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {};
}
