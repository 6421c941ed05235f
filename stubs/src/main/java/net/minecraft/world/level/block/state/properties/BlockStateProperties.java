// Stand-in for Minecraft's BlockStateProperties (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** The half of a two-block-tall block. */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.create("half", DoubleBlockHalf.class);
    /** The facing of a block that turns only horizontally. */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    private BlockStateProperties() {
    }
}
