/*
 * Block that opens the coin-deposit ATM menu for a player holding their own personal bank card,
 * faces the horizontal direction chosen at placement, and clears its bank assignment when
 * replaced. Use checks the held item, then, only where level.f_46443_ is false and the player is a
 * ServerPlayer, loads or creates the player's BankAccount and checks the card against it before
 * opening the menu with account data written to the buffer. Collision and outline shapes share one
 * box per facing.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class CoinDepositBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Boxes run 32 units high against a 16-unit width and reach 3 units past the block edge on one
     * side: negative z for north, positive x for east, positive z for south, negative x for west.
     */
    private static final VoxelShape SHAPE_NORTH = Block.m_49796_(0, 0, -3, 16, 32, 16);
    private static final VoxelShape SHAPE_EAST = Block.m_49796_(0, 0, 0, 19, 32, 16);
    private static final VoxelShape SHAPE_SOUTH = Block.m_49796_(0, 0, 0, 16, 32, 19);
    private static final VoxelShape SHAPE_WEST = Block.m_49796_(-3, 0, 0, 16, 32, 16);

    public CoinDepositBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state faces NORTH until m_5573_ picks a facing on placement.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Only BANK_CARD opens the menu; a BUSINESS_BANK_CARD gets its own message. Messages are sent
     * only when level.f_46443_ is false.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(BankMod.BANK_CARD.get())) {
            if (!level.f_46443_) {
                if (stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get())) {
                    player.m_5661_(Component.m_237115_("minebank.text.this_is_a_business_card_this_machine_requires_your_personal_bank_7f984a"), false);
                } else {
                    player.m_5661_(Component.m_237115_("minebank.text.you_need_an_activated_bank_card_1d5cdc"), false);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BankData data = BankData.get(serverPlayer.f_8924_);
            // The account is created if missing, so a first use also registers the player with
            // BankData.
            BankAccount account = data.getOrCreateAccount(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName());
            // A card not currently activated for this account falls into three cases: already
            // blocked, outdated (which is blocked now and reported as blocked), or belonging to
            // another account.
            if (!BankCardItem.isCurrentActivatedFor(stack, player, account)) {
                if (BankCardItem.isBlocked(stack)) {
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
                } else if (BankCardItem.isOutdatedFor(stack, player, account)) {
                    BankCardItem.markBlocked(stack);
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
                } else {
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_does_not_belong_to_your_account_c02952"), false);
                }
                return InteractionResult.m_19078_(false);
            }
            // The MODE_COIN_DEPOSIT passed here matches the one written in writeData.
            NetworkHooks.openScreen(serverPlayer, new BankMenuProvider(account, Component.m_237115_("block.bankmod.coin_deposit_atm"), AtmMenu.MODE_COIN_DEPOSIT),
                    buffer -> writeData(buffer, account));
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Reached when f_46443_ is true or the player is not a ServerPlayer; no menu is opened
        // from here.
        if (!BankCardItem.isActivatedFor(stack, player)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_does_not_belong_to_your_account_c02952"), false);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Fields go out in a fixed order and type that the reading side must consume identically:
     * IBAN, balance, open loan, total loan taken, loan rate, overdue count and mode, then two
     * empty strings around two zeros.
     */
    private static void writeData(FriendlyByteBuf buffer, BankAccount account) {
        buffer.m_130070_(account.iban());
        buffer.m_130103_(account.balance());
        buffer.m_130103_(account.openLoan());
        buffer.m_130103_(account.totalLoanTaken());
        buffer.m_130103_(account.currentLoanRate());
        buffer.m_130130_(account.overdueLoanCount());
        buffer.m_130130_(AtmMenu.MODE_COIN_DEPOSIT);
        buffer.m_130070_("");
        buffer.m_130103_(0);
        buffer.m_130103_(0);
        buffer.m_130070_("");
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block on a ServerLevel clears the bank assignment at pos,
        // so state changes of this same block keep it.
        if (state.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).removeBankAssignment(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing comes from the placement context's direction passed through m_122424_.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    /**
     * Rotation and mirroring only move FACING; the shape follows through shapeFor.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    /**
     * The default branch covers NORTH, the only horizontal facing left.
     */
    private static VoxelShape shapeFor(BlockState state) {
        return switch (state.m_61143_(FACING)) {
            case EAST -> SHAPE_EAST;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }
}
