// Stand-in for net.minecraft.client.gui.Font (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.gui;

/**
 * A fixed-pitch font: every visible character is 6 px wide; a formatting code ("\u00a7" plus one
 * character) takes no width, as formatting codes are not drawn.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        if (text == null) return 0;
        int chars = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7') {
                if (i < text.length()) {
                    i += Character.charCount(text.codePointAt(i));
                }
                continue;
            }
            chars++;
        }
        return chars * CHAR_WIDTH;
    }
}
