// Stand-in for Minecraft's ChatFormatting (the game is not available here): only what the mod calls.
package net.minecraft;

import java.util.Locale;

/** The chat colours the mod styles its text with, each with its RGB value. */
public enum ChatFormatting {
    DARK_GREEN(0x00AA00),
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    RED(0xFF5555),
    GOLD(0xFFAA00);

    private final int rgb;

    ChatFormatting(int rgb) {
        this.rgb = rgb;
    }

    /** The colour as 0xRRGGBB. */
    public Integer getColor() {
        return rgb;
    }

    /** The lower-case name used in JSON text, e.g. "dark_green". */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
