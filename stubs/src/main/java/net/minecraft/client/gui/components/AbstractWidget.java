// Stand-in for Minecraft's AbstractWidget (the game is not available here): only what the mod calls, and the box, label and flags the screen and the host use.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A box on a screen with a label; nothing is drawn. */
public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    public boolean visible = true;
    public boolean active = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** Whether the point lies in the box; the right and bottom edges are outside. */
    public boolean contains(double pointX, double pointY) {
        return pointX >= x && pointY >= y && pointX < x + width && pointY < y + height;
    }

    /** isFocused. */
    public boolean m_93696_() {
        return focused;
    }

    /** setFocused. */
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** render: a visible widget renders itself. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderWidget: the drawing of the widget, which is dropped here (the host reads the label). */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** keyPressed: not handled. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped: not handled. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }
}
