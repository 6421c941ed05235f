// Stand-in for Minecraft's SoundType (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    /** The sound of metal blocks. */
    public static final SoundType f_56743_ = new SoundType();
}
