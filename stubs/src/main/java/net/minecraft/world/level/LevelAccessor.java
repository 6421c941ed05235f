// Stand-in for Minecraft's LevelAccessor (the game is not available here): the type ChunkEvent hands out.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
