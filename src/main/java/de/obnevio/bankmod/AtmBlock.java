/*
 * Implements the ATM block. Using it with a personal or business bank card checks the card against
 * the stored account on the server and opens the ATM menu, and the same call sends account and ATM
 * data to the client. Placing the block registers an ATM record in BankData at its position, and
 * replacing it with a different block removes that record, so the block and its record stay
 * paired. The block faces its placer and uses two-part shapes per facing that reach 32 pixels
 * high. The personal and business menus get the same extra-data layout from writeAtmData and
 * writeBusinessAtmData.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class AtmBlock extends HorizontalDirectionalBlock {
    /**
     * Reuses the parent's horizontal facing property, so rotation and mirroring act on it.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // two separate collision boxes per facing, in pixel space
    private static final VoxelShape SHAPE_NORTH = Shapes.m_83110_(
            Block.m_49796_(1, 0, 3, 15, 32, 16),
            Block.m_49796_(2, 3, 0, 14, 30, 4));
    /**
     * As with north, each facing pairs a 14-wide, 13-deep body with a 12-wide, 4-deep front part
     * on the facing side. The 32-pixel height reaches into the block above.
     */
    private static final VoxelShape SHAPE_SOUTH = Shapes.m_83110_(
            Block.m_49796_(1, 0, 0, 15, 32, 13),
            Block.m_49796_(2, 3, 12, 14, 30, 16));
    private static final VoxelShape SHAPE_WEST = Shapes.m_83110_(
            Block.m_49796_(3, 0, 1, 16, 32, 15),
            Block.m_49796_(0, 3, 2, 4, 30, 14));
    private static final VoxelShape SHAPE_EAST = Shapes.m_83110_(
            Block.m_49796_(0, 0, 1, 13, 32, 15),
            Block.m_49796_(12, 3, 2, 16, 30, 14));

    public AtmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement overrides this default facing through m_5573_.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Chooses a path by the held item: a business card, a personal bank card, or anything else,
     * which only gets a message. Account checks and menu opening happen only on the server, and
     * the client returns a side-specific success result without opening anything.
     */
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get())) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                openBusinessAtm(serverPlayer, stack, pos);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!stack.m_150930_(BankMod.BANK_CARD.get())) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("minebank.text.you_need_an_activated_bank_card_1d5cdc"), false);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BankData data = BankData.get(serverPlayer.f_8924_);
            // The account is created on first use, keyed by the player's UUID and stored with the
            // profile name.
            BankAccount account = data.getOrCreateAccount(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName());
            // A card that fails this check gets one of three messages: already blocked; outdated
            // for this account, which blocks it now so later uses take the first branch; or
            // belonging to someone else. No menu opens in any of these cases.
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
            // Fetches or creates the record, so an ATM block whose record is missing gets a new
            // one on use.
            AtmRecord atm = data.getOrCreateAtm(serverPlayer.m_284548_(), pos);
            // The buffer writer runs as the screen opens, so the client menu is built from the
            // fields written by writeAtmData.
            NetworkHooks.openScreen(serverPlayer, new BankMenuProvider(account, Component.m_237115_("block.bankmod.atm"), AtmMenu.MODE_ATM, atm), buffer -> AtmBlock.writeAtmData(buffer, account, atm));
        } else if (!BankCardItem.isActivatedFor(stack, player)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_does_not_belong_to_your_account_c02952"), false);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Runs a chain of checks, each of which stops with its own message. The card must carry a
     * BusinessAccountId, that account must exist, and the card must be activated for it; a failing
     * card is marked blocked once. The player must be a member or pass the level-2 permission
     * check before the ATM record is fetched or created and the business menu opens.
     */
    private void openBusinessAtm(ServerPlayer player, ItemStack card, BlockPos pos) {
        if (card.m_41783_() == null || !card.m_41783_().m_128403_("BusinessAccountId")) {
            player.m_5661_(Component.m_237115_("minebank.text.this_business_card_is_not_activated_09341f"), false);
            return;
        }
        BankData data = BankData.get(player.f_8924_);
        UUID accountId = card.m_41783_().m_128342_("BusinessAccountId");
        BusinessAccount account = data.getBusinessAccount(accountId).orElse(null);
        if (account == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_business_account_was_not_found_c8389e"), false);
            return;
        }
        if (!BusinessBankCardItem.isActivatedFor(card, account)) {
            if (!BusinessBankCardItem.isBlocked(card)) {
                BusinessBankCardItem.markBlocked(card);
            }
            player.m_5661_(Component.m_237115_("minebank.text.this_business_card_is_blocked_e14571"), false);
            return;
        }
        if (!account.isMember(player.m_20148_()) && !player.m_20310_(2)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_are_not_a_member_of_this_business_account_c847f7"), false);
            return;
        }
        AtmRecord atm = data.getOrCreateAtm(player.m_284548_(), pos);
        // The server-side menu is built directly from the account and ATM values, while the client
        // rebuilds its copy from the buffer.
        NetworkHooks.openScreen(player, new MenuProvider(){

            public Component m_5446_() {
                return Component.m_237115_("minebank.text.business_atm_9883b6");
            }

            public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player menuPlayer) {
                // Loan fields are 0 and the mode is MODE_BUSINESS_ATM, matching what
                // writeBusinessAtmData sends.
                return new AtmMenu(containerId, inventory, account.iban(), account.balance(), 0L, 0L, AtmMenu.MODE_BUSINESS_ATM, atm.id(), atm.cashValue(), atm.targetCash(), account.accountId().toString());
            }
        }, buffer -> AtmBlock.writeBusinessAtmData(buffer, account, atm));
    }

    /**
     * Writes in a fixed order that the client must read back in the same order: IBAN, balance,
     * open loan, total loan taken, loan rate, overdue count, mode, ATM id, ATM cash, target cash,
     * then a final text field left empty, where the business variant writes its account id.
     */
    private static void writeAtmData(FriendlyByteBuf buffer, BankAccount account, AtmRecord atm) {
        buffer.m_130070_(account.iban());
        buffer.m_130103_(account.balance());
        buffer.m_130103_(account.openLoan());
        buffer.m_130103_(account.totalLoanTaken());
        buffer.m_130103_(account.currentLoanRate());
        buffer.m_130130_(account.overdueLoanCount());
        buffer.m_130130_(AtmMenu.MODE_ATM);
        buffer.m_130070_(atm.id());
        buffer.m_130103_(atm.cashValue());
        buffer.m_130103_(atm.targetCash());
        buffer.m_130070_("");
    }

    /**
     * Same layout as writeAtmData, with loan fields zeroed, MODE_BUSINESS_ATM and the account UUID
     * as text last.
     */
    private static void writeBusinessAtmData(FriendlyByteBuf buffer, BusinessAccount account, AtmRecord atm) {
        buffer.m_130070_(account.iban());
        buffer.m_130103_(account.balance());
        buffer.m_130103_(0L);
        buffer.m_130103_(0L);
        buffer.m_130103_(0L);
        buffer.m_130130_(0);
        buffer.m_130130_(AtmMenu.MODE_BUSINESS_ATM);
        buffer.m_130070_(atm.id());
        buffer.m_130103_(atm.cashValue());
        buffer.m_130103_(atm.targetCash());
        buffer.m_130070_(account.accountId().toString());
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a server level registers the record, and both sides still run the parent placement.
        if (level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).getOrCreateAtm(serverLevel, pos);
        }
        super.m_6402_(level, pos, state, placer, stack);
    }

    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Compares blocks, not states, so rotating the ATM keeps its record and only replacement
        // by another block removes it.
        if (oldState.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).removeAtm(serverLevel, pos);
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        // Uses the opposite of the placer's horizontal direction, so a player looking north places
        // an ATM facing south, toward them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation that the mirror gives for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return AtmBlock.shapeFor(state);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return AtmBlock.shapeFor(state);
    }

    private static VoxelShape shapeFor(BlockState state) {
        // The shapes are shared static constants, and any facing other than south, west or east,
        // including north, gets SHAPE_NORTH.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
            default -> SHAPE_NORTH;
        };
    }
}
