// Stand-in for Minecraft's BlockHitResult (the game is not available here): only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult {
    private final Direction direction;
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
}
