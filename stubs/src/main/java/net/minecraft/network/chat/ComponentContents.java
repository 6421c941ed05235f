// Stand-in for Minecraft's ComponentContents (the game is not available here): only what the mod calls.
package net.minecraft.network.chat;

/** What a component itself says: literal text or a translation key with arguments. */
public interface ComponentContents {
}
