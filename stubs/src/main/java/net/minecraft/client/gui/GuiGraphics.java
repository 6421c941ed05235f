// Stand-in for Minecraft's GuiGraphics (the game is not available here): only what the mod calls; it keeps the strings drawn, in order, and drops everything else.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {
    }

    /** The strings drawn so far, in the order they were drawn. */
    public List<String> getDrawnStrings() {
        return Collections.unmodifiableList(new ArrayList<>(drawn));
    }

    /** drawString: keeps the text; returns the x where the text ends. Null text draws nothing. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        drawn.add(text);
        return x + (font == null ? 0 : font.m_92895_(text));
    }

    /** drawString of a component: keeps its plain text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString: keeps the text. */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        int width = font == null ? 0 : font.m_92895_(text);
        m_280056_(font, text, centerX - width / 2, y, color, true);
    }

    /** fill: dropped. */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** blit of a texture region: dropped. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    /** pose. */
    public PoseStack m_280168_() {
        return pose;
    }
}
