// Stand-in for Minecraft's DamageSource (the game is not available here): only the type the mod names.
package net.minecraft.world.damagesource;

public class DamageSource {
}
