/*
 * A vault block that, when used on the server, opens the vault mode of the ATM menu for the bank
 * zone assigned to its position. It drops that assignment when the block is replaced. The zone
 * lookup must succeed before any account is touched. writeData's fields travel with the
 * open-screen request, so their order and types must match what the receiving menu reads.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class BankVaultBlock extends Block {
    public BankVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BankData data = BankData.get(serverPlayer.f_8924_);
            // A vault with no assigned zone only sends a hint and returns CONSUME, so no account
            // is created and no screen opens.
            BankZone zone = data.assignedZone(serverPlayer.m_284548_(), pos).orElse(null);
            if (zone == null) {
                player.m_5661_(Component.m_237115_("minebank.text.this_vault_is_not_assigned_to_a_bank_use_a_bank_zone_or_the_assig_feec18"), false);
                return InteractionResult.CONSUME;
            }
            BankAccount account = data.getOrCreateAccount(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName());
            // The account is fetched or created only after the zone check has passed. The provider
            // and the buffer writer both get the same account and zone.
            NetworkHooks.openScreen(serverPlayer, new BankMenuProvider(account, Component.m_237115_("block.bankmod.bank_vault"), AtmMenu.MODE_VAULT, null, zone.id(), zone.name()), buffer -> writeData(buffer, account, zone));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Same rule as the printer: a state change within the same block keeps the assignment, and
        // only a different block removes it.
        if (state.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).removeBankAssignment(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Writes a fixed sequence: the IBAN; balance, open loan, total loan taken and loan rate; the
     * overdue loan count and vault mode; then zone id, vault cash, a constant zero, and the zone
     * name. A reader must consume the fields in exactly this order and with these types.
     */
    private static void writeData(FriendlyByteBuf buffer, BankAccount account, BankZone zone) {
        buffer.m_130070_(account.iban());
        buffer.m_130103_(account.balance());
        buffer.m_130103_(account.openLoan());
        buffer.m_130103_(account.totalLoanTaken());
        buffer.m_130103_(account.currentLoanRate());
        buffer.m_130130_(account.overdueLoanCount());
        buffer.m_130130_(AtmMenu.MODE_VAULT);
        buffer.m_130070_(zone.id());
        buffer.m_130103_(zone.vaultCash());
        buffer.m_130103_(0);
        buffer.m_130070_(zone.name());
    }
}
