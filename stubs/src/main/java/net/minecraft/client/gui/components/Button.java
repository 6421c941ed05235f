// Stand-in for Minecraft's Button (the game is not available here): only what the mod calls, and press for the host.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    /** The default narration: the button's own message. */
    public static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress onPress;

    /** The narration is what a screen reader says; nothing is spoken here. */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** onPress: runs the action, only while the button is active and visible. */
    public void m_5691_() {
        if (active && visible) {
            onPress.onPress(this);
        }
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds. */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build. */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress, f_252438_);
        }
    }
}
