// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One frame's drawing surface. Nothing is rasterised: every draw call is kept as a {@link Draw}
 * record (positions already moved by the current pose translation), so a HUD or a screen can be
 * printed as text. Host: {@link #draws()} and {@link #lines()}.
 */
public class GuiGraphics {

    /** One recorded draw call. kind is "text", "fill" or "blit"; text is null for fill and blit. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, boolean shadow, String text) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> "text \"" + text + "\" at " + x1 + "," + y1
                        + " #" + String.format("%06X", color & 0xFFFFFF) + (shadow ? " shadow" : "");
                case "fill" -> "fill " + x1 + "," + y1 + " .. " + x2 + "," + y2
                        + " #" + String.format("%08X", color);
                default -> kind + " " + text + " at " + x1 + "," + y1 + " size " + (x2 - x1) + "x" + (y2 - y1);
            };
        }
    }

    /**
     * Stand-in for com.mojang.blaze3d.vertex.PoseStack, kept inside GuiGraphics because only
     * pose() hands it out: a stack of 2D translations (z is ignored) applied to recorded draws.
     */
    public static class PoseStack {
        private final Deque<float[]> saved = new ArrayDeque<>();
        private float dx;
        private float dy;

        public void pushPose() {
            saved.push(new float[] {dx, dy});
        }

        public void popPose() {
            float[] top = saved.pop();
            dx = top[0];
            dy = top[1];
        }

        public void translate(float x, float y, float z) {
            dx += x;
            dy += y;
        }

        int moveX(int x) {
            return Math.round(x + dx);
        }

        int moveY(int y) {
            return Math.round(y + dy);
        }
    }

    private final List<Draw> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    /** Shader colour set by setColor (red, green, blue, alpha); tints the blits that follow. */
    private final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public PoseStack pose() {
        return pose;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int px = pose.moveX(x);
        int py = pose.moveY(y);
        draws.add(new Draw("text", px, py, px + font.width(text), py + 9, color, dropShadow, text));
        // Returns where the text ends, one pixel further with a shadow.
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** Draws text centred on x (with a shadow). Used by the host's buttons. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawString(font, s, x - font.width(s) / 2, y, color, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int ax = pose.moveX(Math.min(x1, x2));
        int ay = pose.moveY(Math.min(y1, y2));
        int bx = pose.moveX(Math.max(x1, x2));
        int by = pose.moveY(Math.max(y1, y2));
        draws.add(new Draw("fill", ax, ay, bx, by, color, false, null));
    }

    /** Draws part of a texture; recorded with the texture id only. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        int px = pose.moveX(x);
        int py = pose.moveY(y);
        int argb = (channel(shaderColor[3]) << 24) | (channel(shaderColor[0]) << 16)
                | (channel(shaderColor[1]) << 8) | channel(shaderColor[2]);
        draws.add(new Draw("blit", px, py, px + width, py + height, argb, false, texture.toString()));
    }

    private static int channel(float f) {
        return Math.max(0, Math.min(255, Math.round(f * 255.0F)));
    }

    /** Host: every draw call of this frame in draw order. */
    public List<Draw> draws() {
        return Collections.unmodifiableList(draws);
    }

    /** Host: the text of every drawString in draw order (raw, with formatting codes). */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Draw d : draws) {
            if (d.kind().equals("text")) out.add(d.text());
        }
        return out;
    }
}
