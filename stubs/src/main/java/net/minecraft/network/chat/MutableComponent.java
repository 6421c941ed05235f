// Stand-in for Minecraft's MutableComponent (the game is not available here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A component whose style and siblings can still be changed. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) {
        this.contents = Objects.requireNonNull(contents, "contents");
    }

    /** withStyle: sets the colour and returns this component. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        this.style = style.withColor(formatting);
        return this;
    }

    /** append: adds a sibling and returns this component. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        // Minecraft's getSiblings hands back the live list, which callers can change; here the
        // view is read-only and changing it throws.
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    private String ownText() {
        if (contents instanceof LiteralContents literal) {
            return literal.f_237368_();
        }
        if (contents instanceof TranslatableContents translatable) {
            String pattern = Lang.get(translatable.getKey());
            if (pattern == null) {
                return translatable.getKey();
            }
            Object[] args = translatable.getArgs();
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Component component) {
                    args[i] = component.getString();
                }
            }
            try {
                // String.format accepts any Java conversion such as %d, while Minecraft's
                // translation parser accepts only %s, %n$s and %%, so a pattern can format here
                // that the game would reject.
                return String.format(Locale.ROOT, pattern, args);
            } catch (IllegalFormatException | ClassCastException e) {
                return pattern;
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents)
                && siblings.equals(other.siblings) && style.equals(other.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, siblings, style);
    }

    @Override
    public String toString() {
        return "Component{" + contents + ", style=" + style + ", siblings=" + siblings + "}";
    }
}
