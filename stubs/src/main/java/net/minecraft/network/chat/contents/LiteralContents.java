// Stand-in for Minecraft's LiteralContents (the game is not available here): only what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.Objects;
import net.minecraft.network.chat.ComponentContents;

/** Plain text; the accessor keeps the name the mod reads it by. */
public record LiteralContents(String f_237368_) implements ComponentContents {
    public LiteralContents {
        Objects.requireNonNull(f_237368_, "text");
    }

    @Override
    public String toString() {
        return "literal{" + f_237368_ + "}";
    }
}
