/*
 * Handles using this tool on a block by resolving the clicked block to its master position with
 * Atm20Block.masterPos, then mapping the block found there to a device kind. It opens the shared
 * ATM menu in bank-assignment mode for that device. A non-ServerPlayer user, an unassignable
 * block, or a world with no bank zones ends early. The screen receives a target key built from the
 * device kind, an identifier of the player's level and the master coordinates, plus a report from
 * BankData.assignmentReport.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

/** Zuweisungswerkzeug für Banken und Geräte. */
public class BankAssignmentToolItem extends Item {
    public BankAssignmentToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Only a ServerPlayer goes further; any other user gets the sided result at once, without
        // bank data being touched.
        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        BlockPos clickedPos = context.m_8083_();
        var state = level.m_8055_(clickedPos);
        // Multi-block devices are reduced to one master position, so every part of a device maps
        // to the same assignment target; masterState, not the clicked state, decides the type.
        BlockPos masterPos = Atm20Block.masterPos(state, clickedPos);
        var masterState = level.m_8055_(masterPos);
        String assignmentType = targetType(masterState);
        // A null type means the block is not assignable: the player is told which devices work and
        // the use is consumed.
        if (assignmentType == null) {
            player.m_5661_(Component.m_237115_("minebank.text.use_this_tool_on_an_atm_coin_deposit_machine_bank_computer_printe_322ef9"), false);
            return InteractionResult.CONSUME;
        }

        BankData data = BankData.get(player.f_8924_);
        // Assigning needs at least one bank zone to choose from, so an empty zone list stops here
        // with a hint on how to create banks.
        if (data.zones().isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.first_create_banks_using_bankzone_pos1_bankzone_pos2_and_bankzone_ac830a"), false);
            return InteractionResult.CONSUME;
        }

        // ATMs get a registry entry at their master position before the report is built, so the
        // report can find them; other device kinds are not registered here.
        if (masterState.m_60734_() instanceof AtmBlock) {
            data.getOrCreateAtm(player.m_284548_(), masterPos);
        }
        BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        // Example: an ATM with master 10, 64, -3 in the level minecraft:overworld gives
        // block.bankmod.atm|minecraft:overworld|10|64|-3.
        String targetKey = assignmentType + "|" + player.m_284548_().m_46472_().m_135782_() + "|" + masterPos.m_123341_() + "|" + masterPos.m_123342_() + "|" + masterPos.m_123343_();
        String report = data.assignmentReport(player.m_284548_(), masterPos, assignmentType);
        // The MODE_BANK_ASSIGNMENT given to the provider and the one written to the buffer must stay
        // equal. The buffer fields must keep the order the client reads them in.
        NetworkHooks.openScreen(player, new BankMenuProvider(
                account,
                Component.m_237115_("minebank.text.bank_assignment_09e799"),
                AtmMenu.MODE_BANK_ASSIGNMENT,
                null,
                targetKey,
                report
        ), buf -> {
            buf.m_130070_(account.iban());
            buf.m_130103_(account.balance());
            buf.m_130103_(account.openLoan());
            buf.m_130103_(account.totalLoanTaken());
            buf.m_130103_(account.currentLoanRate());
            buf.m_130130_(account.overdueLoanCount());
            buf.m_130130_(AtmMenu.MODE_BANK_ASSIGNMENT);
            buf.m_130070_(targetKey);
            // These two zeros fill numeric slots of the shared layout that have no value for an
            // assignment target; BankComputerBlock.writeData fills the same slots the same way.
            buf.m_130103_(0L);
            buf.m_130103_(0L);
            buf.m_130070_(report);
        });
        return InteractionResult.CONSUME;
    }

    /** Zielobjekt ermitteln; null, wenn der Block nicht zuweisbar ist. */
    private static String targetType(BlockState state) {
        // Checks run in this order, and AtmBlock is matched by class, so any AtmBlock subclass
        // counts as an ATM; the returned string serves both as a translation key and as the first
        // field of the target key.
        if (state.m_60734_() instanceof AtmBlock) {
            return "block.bankmod.atm";
        }
        if (state.m_60713_(BankMod.COIN_DEPOSIT_ATM.get())) {
            return "block.bankmod.coin_deposit_atm";
        }
        if (state.m_60713_(BankMod.BANK_COMPUTER.get())) {
            return "block.bankmod.bank_computer";
        }
        if (state.m_60713_(BankMod.BANK_PRINTER.get())) {
            return "block.bankmod.bank_printer";
        }
        if (state.m_60713_(BankMod.BANK_VAULT.get())) {
            return "block.bankmod.bank_vault";
        }
        return null;
    }
}
