// Stand-in for Minecraft's EditBox (the game is not available here): only what the mod calls; a one-line text field with a maximum length and a hint.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private Component hint;

    /** The font measures text in the game; nothing is measured here. */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    /** setValue: the text, cut to the maximum length. */
    public void m_94144_(String text) {
        String next = text == null ? "" : text;
        value = next.length() > maxLength ? next.substring(0, maxLength) : next;
    }

    /** setMaxLength: also cuts the current text. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > maxLength) {
            value = value.substring(0, Math.max(0, maxLength));
        }
    }

    /** setHint: the grey text shown while the box is empty. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public Component getHint() {
        return hint;
    }

    private boolean canType() {
        return visible && active && m_93696_();
    }

    /** keyPressed: backspace deletes the last character. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canType()) {
            return false;
        }
        if (keyCode == KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            }
            return true;
        }
        return false;
    }

    /** charTyped: appends a printable character while there is room; true when it was taken. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canType() || Character.isISOControl(codePoint) || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() >= maxLength) {
            return false;
        }
        value = value + codePoint;
        return true;
    }
}
