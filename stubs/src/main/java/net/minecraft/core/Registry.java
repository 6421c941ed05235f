// Stand-in for Minecraft's Registry (the game is not available here): only the type the mod's keys name.
package net.minecraft.core;

public interface Registry<T> {
}
