/*
 * A decorative printer block that issues or activates the player's personal bank card when used on
 * the server. It also drops any bank assignment tied to its position when it is replaced by a
 * different block. Its interaction handler delegates to the static printCard, which other callers
 * can use with their own source name. Both shape overrides return the same three stacked boxes.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BankPrinterBlock extends Block {
    /**
     * Three boxes in sixteenths of a block are joined into one shape: a 12x7x12 base, a narrower
     * middle section up to height 10, and a small top up to 12. The same shape is returned by both
     * shape overrides below.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(2, 0, 2, 14, 7, 14),
            Block.m_49796_(3, 7, 4, 13, 10, 13),
            Block.m_49796_(4, 10, 5, 12, 12, 11)
    );

    public BankPrinterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Looks up or creates the player's account by UUID and profile name, then lets BankCardItem
     * give a new card or activate the held one. It broadcasts changes on the player's menu so the
     * client sees the card, and sends a chat message naming sourceName. Always returns true.
     */
    public static boolean printCard(ServerPlayer player, ItemStack heldStack, Component sourceName) {
        BankData data = BankData.get(player.f_8924_);
        BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        BankCardItem.giveOrActivate(player, account, heldStack);
        player.f_36095_.m_38946_();
        player.m_5661_(Component.m_237110_("minebank.text.s_has_issued_your_bank_card_5e2efe", sourceName), false);
        return true;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a non-client level with a ServerPlayer prints a card. The returned result is
        // derived from the same client-side flag, so both sides get a matching interaction result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            printCard(serverPlayer, player.m_21120_(hand), Component.m_237115_("minebank.text.the_bank_card_printer_dccb00"));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing the two states' blocks skips changes that keep the same block, so only real
        // removal or replacement drops the bank assignment at pos.
        if (state.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).removeBankAssignment(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
