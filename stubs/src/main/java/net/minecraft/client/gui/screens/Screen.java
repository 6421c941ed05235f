// Stand-in for Minecraft's Screen (the game is not available here): only what the mod calls, and what the host needs to open, read and drive a screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A screen with a title and an ordered list of widgets; the focused widget takes the keys. */
public abstract class Screen {
    private static final int KEY_ESCAPE = 256;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen in the window: sets the client, font and size, and builds the widgets anew. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = new Font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init: the screen adds its widgets here. */
    protected void m_7856_() {
    }

    /** The widgets, in the order they were added. */
    public List<AbstractWidget> getWidgets() {
        return new ArrayList<>(widgets);
    }

    /** addRenderableWidget. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets. */
    protected void m_169413_() {
        widgets.clear();
    }

    /** One client tick of the open screen. */
    public void tick() {
    }

    /** Called when the client replaces or closes this screen. */
    public void removed() {
    }

    /** Renders the screen once and returns the strings it drew, in order. */
    public List<String> renderText() {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, -1, -1, 0.0F);
        return graphics.getDrawnStrings();
    }

    /** onClose: the client shows no screen any more. */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.setScreen(null);
        }
    }

    /** render: the widgets, in the order they were added. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: the dimmed backdrop, not drawn here. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /**
     * mouseClicked: a left click on the first visible, active widget under the point focuses it
     * and, for a button, presses it.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.visible && widget.active && widget.contains(mouseX, mouseY)) {
                m_7522_(widget);
                if (widget instanceof Button pressed) {
                    pressed.m_5691_();
                }
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled: not handled. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed: escape closes the screen; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        AbstractWidget focused = focusedWidget();
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped: to the focused widget. */
    public boolean m_5534_(char codePoint, int modifiers) {
        AbstractWidget focused = focusedWidget();
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** setFocused: focuses the widget and unfocuses the others (null: none). */
    public void m_7522_(AbstractWidget widget) {
        for (AbstractWidget other : widgets) {
            if (other != widget) {
                other.m_93692_(false);
            }
        }
        if (widget != null) {
            widget.m_93692_(true);
        }
    }

    private AbstractWidget focusedWidget() {
        for (AbstractWidget widget : widgets) {
            if (widget.m_93696_()) {
                return widget;
            }
        }
        return null;
    }
}
