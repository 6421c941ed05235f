// Stand-in for Minecraft's Blocks (the game is not available here): the air that fills every unset position.
package net.minecraft.world.level.block;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    /**
     * Built from plain default properties, unlike the game's air, whose properties mark it
     * replaceable, without collision and as air.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public String toString() {
            return "Block{minecraft:air}";
        }
    };
    private Blocks() {
    }
}
