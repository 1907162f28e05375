// Stand-in for net.minecraft.client.gui.LayeredDraw (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Holder of the HUD layer interface; the ordered layer list lives in RegisterGuiLayersEvent. */
public class LayeredDraw {

    /** One HUD layer: draws into the frame's GuiGraphics. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
