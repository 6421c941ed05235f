/*
 * Turns the ATM into a two-block-tall structure. The LOWER half is the master: it holds the bank
 * ATM record and handles use. The UPPER half is placed above it when the ATM is placed. Use on
 * either half is sent through masterPos to the lower half, which first rebuilds a missing upper
 * half on the server. Removing one half removes the other, only the lower half's removal deletes
 * the ATM record, and pistons cannot move either half.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Atm20Block extends AtmBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    public Atm20Block(BlockBehaviour.Properties properties) {
        super(properties);
        // New states default to the lower half, so the default state already counts as the master.
        m_49959_(m_49966_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    /**
     * Maps a position of this ATM to its lower half: an UPPER state gives the position below, and
     * anything else returns pos unchanged. It looks only at the given state, so callers re-check
     * the block found at the result.
     */
    public static BlockPos masterPos(BlockState state, BlockPos pos) {
        if (state.m_60734_() instanceof Atm20Block && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }
        return pos;
    }

    /**
     * Restores the upper half without overwriting other blocks: it acts only when the space above
     * is air or already this block's upper half. In the second case the upper is rewritten from
     * the lower state, so a lower facing EAST under an upper facing NORTH leaves both facing EAST.
     */
    public static void ensureUpperHalf(Level level, BlockPos lowerPos) {
        BlockState lowerState = level.m_8055_(lowerPos);
        if (!(lowerState.m_60734_() instanceof Atm20Block) || lowerState.m_61143_(HALF) != DoubleBlockHalf.LOWER
                || lowerPos.m_123342_() >= level.m_151558_() - 1) {
            return;
        }

        BlockPos upperPos = lowerPos.m_7494_();
        BlockState upperState = level.m_8055_(upperPos);
        if (upperState.m_60795_() || (upperState.m_60713_(lowerState.m_60734_())
                && upperState.m_61143_(HALF) == DoubleBlockHalf.UPPER)) {
            level.m_7731_(upperPos, lowerState.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent registers FACING, so skipping this super call would leave states without it.
        super.m_7926_(builder);
        builder.m_61104_(HALF);
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        if (pos.m_123342_() >= context.m_43725_().m_151558_() - 1
                || !context.m_43725_().m_8055_(pos.m_7494_()).m_60629_(context)) {
            return null;
        }
        return super.m_5573_(context).m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The upper half is set here, and the parent then registers the ATM record at pos, the
        // lower position, because only the lower half receives this call.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        super.m_6402_(level, pos, state, placer, stack);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Both halves route here, and the parent is called with the lower half's state and
        // position, so the ATM record and menu are always keyed to the lower block.
        BlockPos masterPos = masterPos(state, pos);
        if (!level.f_46443_) {
            ensureUpperHalf(level, masterPos);
        }

        BlockState masterState = level.m_8055_(masterPos);
        // An upper half with no matching lower half below fails here instead of opening an ATM.
        if (!masterState.m_60713_(this) || masterState.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
            return InteractionResult.FAIL;
        }
        return super.m_6227_(masterState, level, masterPos, player, hand, hit);
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the upper half destroys the lower half first, dropping it only for a
        // non-creative player with the right tool. The lower half's removal then clears this upper
        // half without drops and deletes the record, so at most one item drops.
        if (!level.f_46443_ && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos masterPos = pos.m_7495_();
            BlockState masterState = level.m_8055_(masterPos);
            if (masterState.m_60713_(this) && masterState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                boolean dropBlock = !player.m_7500_() && player.m_36298_(masterState);
                level.m_46953_(masterPos, dropBlock, player);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same-block changes, such as a facing or half update, keep both halves and the record.
        if (oldState.m_60734_() == newState.m_60734_()) {
            return;
        }
        if (!level.f_46443_) {
            boolean lower = oldState.m_61143_(HALF) == DoubleBlockHalf.LOWER;
            BlockPos otherPos = lower ? pos.m_7494_() : pos.m_7495_();
            BlockState otherState = level.m_8055_(otherPos);
            if (otherState.m_60713_(this) && otherState.m_61143_(HALF) != oldState.m_61143_(HALF)) {
                // Removing the upper half destroys the lower half with drops (!lower is true).
                // Removing the lower half destroys the upper half without drops.
                level.m_46961_(otherPos, !lower);
            }
            if (lower && level instanceof ServerLevel serverLevel) {
                BankData.get(serverLevel.m_7654_()).removeAtm(serverLevel, pos);
            }
        }
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Boxes are in pixels of one block (0 to 16), so each half fills only its own block,
        // unlike the parent's 32-pixel shapes. Any facing other than south, east or west uses the
        // last box.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> Block.m_49796_(1.0D, 0.0D, 0.0D, 16.0D, 16.0D, 14.0D);
            case EAST -> Block.m_49796_(0.0D, 0.0D, 0.0D, 14.0D, 16.0D, 15.0D);
            case WEST -> Block.m_49796_(2.0D, 0.0D, 1.0D, 16.0D, 16.0D, 16.0D);
            default -> Block.m_49796_(0.0D, 0.0D, 2.0D, 15.0D, 16.0D, 16.0D);
        };
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5940_(state, level, pos, context);
    }
}
