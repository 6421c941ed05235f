// Stand-in for Minecraft's BlockHitResult (the game is not available here): only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult {
    private final Vec3 location;
    private final Direction direction;
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
        this.location = location;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
    public Vec3 getLocation() { return location; }
}
