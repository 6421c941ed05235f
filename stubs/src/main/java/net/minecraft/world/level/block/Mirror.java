// Stand-in for Minecraft's Mirror (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The turn that mirrors a block facing the direction. */
    public Rotation m_54846_(Direction direction) {
        if (this == FRONT_BACK && (direction == Direction.WEST || direction == Direction.EAST)
                || this == LEFT_RIGHT && (direction == Direction.NORTH || direction == Direction.SOUTH)) {
            return Rotation.CLOCKWISE_180;
        }
        return Rotation.NONE;
    }
}
