// Stand-in for Minecraft's Style (the game is not available here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** The look of a component; only its colour is kept. */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    /** The colour, or null where none is set. */
    public ChatFormatting getColor() {
        return color;
    }

    public Style withColor(ChatFormatting color) {
        return color == null ? EMPTY : new Style(color);
    }

    public boolean isEmpty() {
        return color == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : color.getName()) + "}";
    }
}
