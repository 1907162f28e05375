/*
 * Defines a GUI layer that draws nothing, since its lambda body is empty.
 */
package com.cyravik.russianmoneymod.plots;

import net.minecraft.client.gui.LayeredDraw;

public class PlotTextRenderer {
    public static final LayeredDraw.Layer PLOT_TEXT = (guiGraphics, deltaTracker) -> {};
}
