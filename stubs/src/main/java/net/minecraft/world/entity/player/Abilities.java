// Stand-in for Minecraft's Abilities (the game is not available here): only what the mod reads.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: nothing placed is used up. */
    public boolean f_35937_;
}
