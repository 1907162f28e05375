// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A screen of one client: title, size, and its buttons. The host sets it up with
 * {@link #init(Minecraft, int, int)} (Minecraft.setScreen does), renders it to text with
 * {@link #host_render()} and presses buttons by label with {@link #host_click(String)}.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Host: binds the screen to a client and size, drops old buttons and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    /** Lays the screen out; subclasses add their buttons here. */
    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Button b : renderables) {
            b.render(guiGraphics, font, mouseX, mouseY, partialTick);
        }
    }

    /** Darkens the world behind the screen: one translucent fill over the whole screen. */
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        guiGraphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** Host: the screen's buttons in the order they were added. */
    public List<Button> host_buttons() {
        return Collections.unmodifiableList(renderables);
    }

    /** Host: renders one frame (no pointer: mouse at -1,-1) and returns its text lines. */
    public List<String> host_render() {
        GuiGraphics graphics = new GuiGraphics();
        render(graphics, -1, -1, 1.0F);
        return graphics.lines();
    }

    /**
     * Host: presses the visible button whose label (formatting codes ignored) equals the given
     * text, or the n-th visible button for "#n" (1-based). A frame is rendered first, as the game
     * renders before any click, so the buttons' active flags are current; the screen's client is
     * made current so the press acts as this player. Returns what happened, as one line.
     */
    public String host_click(String label) {
        Minecraft.makeCurrent(minecraft);
        host_render();
        List<Button> visible = new ArrayList<>();
        for (Button b : renderables) {
            if (b.visible) visible.add(b);
        }
        Button found = null;
        if (label.startsWith("#")) {
            try {
                int n = Integer.parseInt(label.substring(1));
                if (n >= 1 && n <= visible.size()) found = visible.get(n - 1);
            } catch (NumberFormatException ignored) {
                // not an index: fall through to label matching
            }
        }
        if (found == null) {
            for (Button b : visible) {
                String text = b.getMessage().getString();
                if (text.equals(label) || stripCodes(text).equals(stripCodes(label))) {
                    found = b;
                    break;
                }
            }
        }
        if (found == null) return "no button \"" + label + "\"";
        String name = stripCodes(found.getMessage().getString());
        if (!found.active) return "button \"" + name + "\" is inactive";
        found.onPress();
        return "pressed \"" + name + "\"";
    }

    private static String stripCodes(String s) {
        return s.replaceAll("\u00a7.", "").trim();
    }
}
