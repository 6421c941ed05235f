// Stand-in for Minecraft's Font (the game is not available here): only what the mod calls; a plain measure of 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public Font() {
    }

    /** width: the text's width in pixels, 6 a character (0 for none). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
