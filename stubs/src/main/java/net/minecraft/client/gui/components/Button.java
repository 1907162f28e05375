// Stand-in for net.minecraft.client.gui.components.Button (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A labelled button with bounds; pressing runs its OnPress. No pointer exists here: the host presses it by label. */
public class Button {

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }

    public boolean active = true;
    public boolean visible = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Component message;
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public Component getMessage() {
        return message;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /** Host: draws the button as a dark box with its label centred (grey when inactive). */
    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, active ? 0xFF555555 : 0xFF2A2A2A);
        graphics.drawCenteredString(font, message, x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }
}
