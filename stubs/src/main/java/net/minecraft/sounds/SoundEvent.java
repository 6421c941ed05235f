// Stand-in for Minecraft's SoundEvent (the game is not available here): only the type the mod names.
package net.minecraft.sounds;

public class SoundEvent {
}
