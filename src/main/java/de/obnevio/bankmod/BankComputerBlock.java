/*
 * A block with a fixed four-box shape. When used on the server, it opens the shared ATM menu in
 * computer mode with a text report of registered ATMs and bank zones. Before building the report,
 * it prunes ATMs that no longer exist. If the block's position is assigned to a zone, only that
 * zone's ATMs and zone line are listed; otherwise all of them are. Replacing the block with a
 * different block clears its bank assignment.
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class BankComputerBlock extends Block {
    /**
     * A union of four boxes in pixel units from 0 to 16; both shape overrides below return it, so
     * the outline and collision match.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(1.0D, 0.0D, 2.5D, 16.0D, 1.25D, 12.0D),
            Block.m_49796_(7.0D, 1.0D, 6.5D, 11.0D, 3.0D, 9.5D),
            Block.m_49796_(2.0D, 3.0D, 6.5D, 14.0D, 11.0D, 9.0D),
            Block.m_49796_(14.0D, 0.0D, 7.5D, 16.0D, 6.0D, 12.0D)
    );

    public BankComputerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BankData data = BankData.get(serverPlayer.f_8924_);
            // Missing ATMs are removed before the report is built, so the report never lists an
            // ATM that was pruned here.
            data.removeMissingAtms(serverPlayer.f_8924_);
            BankAccount account = data.getOrCreateAccount(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName());
            // With no assignment the zone is null, which makes buildReport list every ATM and
            // every zone.
            BankZone assignedZone = data.assignedZone(serverPlayer.m_284548_(), pos).orElse(null);
            String report = buildReport(data, assignedZone);
            NetworkHooks.openScreen(serverPlayer, new BankMenuProvider(account, Component.m_237115_("block.bankmod.bank_computer"), AtmMenu.MODE_COMPUTER, null, report), buf -> writeData(buf, account, report));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static void writeData(FriendlyByteBuf buf, BankAccount account, String report) {
        buf.m_130070_(account.iban());
        buf.m_130103_(account.balance());
        buf.m_130103_(account.openLoan());
        buf.m_130103_(account.totalLoanTaken());
        buf.m_130103_(account.currentLoanRate());
        buf.m_130130_(account.overdueLoanCount());
        buf.m_130130_(AtmMenu.MODE_COMPUTER);
        // The empty string and the two zeros fill the slots the computer screen has no value for;
        // the mode and the field order must match what the client reads.
        buf.m_130070_("");
        buf.m_130103_(0L);
        buf.m_130103_(0L);
        buf.m_130070_(report);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a change of block type counts as removal; a state change on the same block keeps
        // the assignment.
        if (state.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) {
            BankData.get(serverLevel.m_7654_()).removeBankAssignment(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    private static String buildReport(BankData data, BankZone assignedZone) {
        // The report starts with a header line, then has one semicolon-separated line per ATM: id,
        // bank id, cash, target cash, fill percent, status, last employee, last moved amount, and
        // the warning as JSON.
        StringBuilder sb = new StringBuilder("Stadtbank ATM-Übersicht\n");
        boolean foundAtm = false;
        for (var atm : data.atms()) {
            if (assignedZone != null && !assignedZone.id().equals(atm.bankId())) {
                continue;
            }
            foundAtm = true;
            // The fill ratio is rounded to a whole percent; for example, 0.456 gives 46.
            int percent = (int) Math.round(atm.fillRatio() * 100.0D);
            sb.append(atm.id()).append(";")
                    .append(atm.bankId()).append(";")
                    .append(MoneyUtil.format(atm.cashValue())).append(";")
                    .append(MoneyUtil.format(atm.targetCash())).append(";")
                    .append(percent).append(";")
                    .append(atm.status()).append(";")
                    .append(atm.lastEmployee()).append(";")
                    .append(MoneyUtil.format(atm.lastMovedAmount())).append(";")
                    .append(Component.Serializer.m_130703_(atm.warningComponent()))
                    .append("\n");
        }
        // foundAtm is set only for ATMs that pass the zone filter, so an assigned zone without
        // ATMs also gets the placeholder line.
        if (!foundAtm) {
            sb.append("Noch keine Geldautomaten registriert.\n");
        }
        // The #BANKZONEN marker opens the zone section, with one id;name;vault-cash line per zone
        // that passes the same filter. With no zones at all, the marker is omitted; with zones but
        // none matching, only the marker is written.
        if (!data.zones().isEmpty()) {
            sb.append("#BANKZONEN\n");
            for (var zone : data.zones()) {
                if (assignedZone != null && !assignedZone.id().equals(zone.id())) {
                    continue;
                }
                sb.append(zone.id()).append(";")
                        .append(zone.name()).append(";")
                        .append(MoneyUtil.format(zone.vaultCash())).append("\n");
            }
        }
        return sb.toString();
    }
}
