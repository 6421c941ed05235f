// Stand-in for Minecraft's PushReaction (the game is not available here): only what the mod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
