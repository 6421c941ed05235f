// Stand-in for Minecraft's MobCategory (the game is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
