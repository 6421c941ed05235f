/*
 * Handles bank actions that a client sends from an ATM-style screen, and applies them to the
 * server's BankData and to the player's inventory. encode and decode write and read an action
 * code, an amount and a target string in a fixed order. handle queues work that requires the
 * sender's open menu to be an AtmMenu. Business ATMs go to the business-account flows; every other
 * screen kind needs a personal account and, for most screen kinds, a held active card before a
 * menu-gated switch dispatches the action. Whenever dispatch runs, a fresh AtmDataPacket snapshot
 * is sent back to the sender.
 */
package de.obnevio.bankmod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class AtmActionPacket {
    /**
     * Action codes carried as a plain int. Business ATMs accept only DEPOSIT_ALL, WITHDRAW,
     * WITHDRAW_MANUAL, TRANSFER_PLAYER and TRANSFER_IBAN; any other code there gets the
     * not-available message. On personal screens a code outside this list reaches the switch's
     * default branch.
     */
    public static final int DEPOSIT_ALL = 0;
    public static final int WITHDRAW = 1;
    public static final int TRANSFER_PLAYER = 2;
    public static final int TRANSFER_IBAN = 3;
    public static final int TAKE_LOAN = 4;
    public static final int REPAY_LOAN = 5;
    public static final int ATM_REFILL = 6;
    public static final int ATM_EMPTY_OVERFLOW = 7;
    public static final int WITHDRAW_MANUAL = 8;
    public static final int VAULT_DEPOSIT = 9;
    public static final int VAULT_WITHDRAW = 10;
    public static final int VAULT_DEPOSIT_ALL = 11;
    public static final int COIN_DEPOSIT_ALL = 12;
    public static final int ASSIGN_BANK = 13;
    public static final int ADVISOR_NEW_CARD = 14;
    public static final int ADVISOR_REPLACE_CARD = 15;
    public static final int ADVISOR_CREATE_BUSINESS = 16;
    public static final int ADVISOR_REPLACE_BUSINESS_CARD = 17;
    public static final int ADVISOR_BLOCK_BUSINESS_CARD = 18;

    private final int action;
    /**
     * Meaning depends on the action: a money amount for withdrawals, transfers, loans and vault
     * moves, and ignored by the deposit-all and advisor-card actions.
     */
    private final long amount;
    /**
     * Free-form argument whose meaning depends on the action: a player name, an IBAN, an encoded
     * "value:count" list for manual withdrawals, or a bank id for ASSIGN_BANK.
     */
    private final String target;

    public AtmActionPacket(int action, long amount, String target) {
        this.action = action;
        this.amount = amount;
        // A null target is stored as an empty string, so encode always has a string to write and
        // handlers can call isBlank or split without a null check.
        this.target = target == null ? "" : target;
    }

    /**
     * The write order (action, amount, target) must match the read order in decode exactly, or
     * every field after a mismatch is misread.
     */
    public static void encode(AtmActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.action);
        buffer.m_130103_(packet.amount);
        buffer.m_130070_(packet.target);
    }

    public static AtmActionPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the three reads consume the
        // buffer in the same order encode wrote them.
        return new AtmActionPacket(buffer.m_130242_(), buffer.m_130258_(), buffer.m_130277_());
    }

    public static void handle(AtmActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        // The work runs later through enqueueWork rather than on the calling thread, so every
        // change to BankData and the inventory happens inside this queued lambda.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Any packet arriving while the sender's f_36096_ is not an AtmMenu is dropped
            // silently. The bound menu decides which actions are allowed below.
            if (player == null || !(player.f_36096_ instanceof AtmMenu menu)) {
                return;
            }
            // One BankData instance is looked up per packet and passed to every helper, so all of
            // them read and change the same store.
            BankData data = BankData.get(player.f_8924_);
            if (menu.isBusinessAtm()) {
                BusinessAccount businessAccount = activeBusinessAccount(player, data, menu);
                // Without a valid business card for the menu's account, nothing runs and no
                // snapshot is sent, because the method returns before the sync at the end of this
                // branch.
                if (businessAccount == null) {
                    player.m_5661_(Component.m_237115_("minebank.text.you_need_a_valid_business_card_for_this_account_e7175b"), false);
                    return;
                }
                // Dispatch uses an if chain instead of the switch below, because only five actions
                // have a business variant.
                if (packet.action == DEPOSIT_ALL) {
                    depositBusinessBanknotes(player, data, businessAccount, menu);
                } else if (packet.action == WITHDRAW) {
                    withdrawBusiness(player, data, businessAccount, menu, packet.amount);
                } else if (packet.action == WITHDRAW_MANUAL) {
                    withdrawBusinessManual(player, data, businessAccount, menu, packet.target);
                } else if (packet.action == TRANSFER_PLAYER) {
                    transferBusinessToPlayer(player, data, businessAccount, packet.target, packet.amount);
                } else if (packet.action == TRANSFER_IBAN) {
                    transferBusinessToIban(player, data, businessAccount, packet.target, packet.amount);
                } else {
                    player.m_5661_(Component.m_237115_("minebank.text.this_business_feature_is_not_available_at_the_atm_1f7944"), false);
                }
                // The snapshot is sent after both successful and failed actions, so the client
                // always sees the current business balance and ATM cash. The three loan fields are
                // sent as zero because a business account has none.
                AtmRecord businessAtm = data.getAtm(menu.atmId()).orElse(null);
                BankNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AtmDataPacket(
                        businessAccount.iban(),
                        businessAccount.balance(),
                        0L,
                        0L,
                        0L,
                        0,
                        businessAtm == null ? "" : businessAtm.id(),
                        businessAtm == null ? 0L : businessAtm.cashValue(),
                        businessAtm == null ? 0L : businessAtm.targetCash()
                ));
                return;
            }
            // The personal account is created on first use, keyed by the player's UUID from
            // m_20148_, so later steps never meet a missing account.
            BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
            ItemStack activeCard = findActiveCard(player, account);
            // A held active personal card is required everywhere except vault, computer,
            // bank-assignment and advisor screens. Coin-deposit screens are not exempt, so they
            // also need the card.
            if (!menu.isVault() && !menu.isComputer() && !menu.isBankAssignment() && !menu.isAdvisor() && activeCard.m_41619_()) {
                // A held card that is already blocked is reported before the outdated check, so
                // the same blocked message comes back without any inventory change.
                if (hasHeldBlockedCard(player)) {
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
                    return;
                }
                // Held cards whose version no longer matches the account are blocked right here.
                // The inventory is resynced so that the client shows the changed card before the
                // action is refused.
                int invalidated = markHeldOutdatedCards(player, account);
                if (invalidated > 0) {
                    syncInventory(player);
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
                    return;
                }
                // A held business card gets its own message because it can never pass
                // findActiveCard, which only accepts personal cards for this account.
                if (player.m_21205_().m_150930_(BankMod.BUSINESS_BANK_CARD.get()) || player.m_21206_().m_150930_(BankMod.BUSINESS_BANK_CARD.get())) {
                    player.m_5661_(Component.m_237115_("minebank.text.this_is_a_business_card_you_need_your_personal_bank_card_here_fdcbbf"), false);
                } else {
                    player.m_5661_(Component.m_237115_("minebank.text.you_need_your_activated_bank_card_a1767d"), false);
                }
                return;
            }
            // Each case checks the menu kind again, so an action sent from the wrong screen does
            // nothing at all, yet it still reaches the snapshot sync below. For example, TAKE_LOAN
            // sent from a plain ATM screen is ignored.
            switch (packet.action) {
                case DEPOSIT_ALL -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) depositAll(player, data, account, menu); }
                case WITHDRAW -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) withdraw(player, data, account, menu, packet.amount); }
                case TRANSFER_PLAYER -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) transferToPlayer(player, data, account, packet.target, packet.amount); }
                case TRANSFER_IBAN -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) transferToIban(player, data, account, packet.target, packet.amount); }
                case TAKE_LOAN -> { if (menu.isAdvisor()) takeLoan(player, data, account, packet.amount); }
                case REPAY_LOAN -> { if (menu.isAdvisor()) repayLoan(player, data, account, packet.amount); }
                case ATM_REFILL -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) refillAtm(player, data, menu); }
                case ATM_EMPTY_OVERFLOW -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) emptyAtmOverflow(player, data, menu); }
                case WITHDRAW_MANUAL -> { if (!menu.isAdvisor() && !menu.isCoinDeposit()) withdrawManual(player, data, account, menu, packet.target); }
                case VAULT_DEPOSIT -> { if (menu.isVault()) depositVault(player, data, menu, packet.amount); }
                case VAULT_WITHDRAW -> { if (menu.isVault()) withdrawVault(player, data, menu, packet.amount); }
                case VAULT_DEPOSIT_ALL -> { if (menu.isVault()) depositVaultAll(player, data, menu); }
                case COIN_DEPOSIT_ALL -> { if (menu.isCoinDeposit()) depositCoins(player, data, account); }
                case ASSIGN_BANK -> { if (menu.isBankAssignment()) assignBank(player, data, menu, packet.target); }
                case ADVISOR_NEW_CARD -> { if (menu.isAdvisor()) issueAdvisorCard(player, data, account, false); }
                case ADVISOR_REPLACE_CARD -> { if (menu.isAdvisor()) issueAdvisorCard(player, data, account, true); }
                // Business account creation is handed to BusinessAccountCreationService. The
                // advisor screen then receives the result together with whether the player still
                // holds a current personal card.
                case ADVISOR_CREATE_BUSINESS -> { if (menu.isAdvisor()) { var result = BusinessAccountCreationService.create(player, data, packet.target); sendAdvisorResult(player, result.success(), BankCardItem.hasCurrentCard(player, account), result.messageComponent()); } }
                case ADVISOR_REPLACE_BUSINESS_CARD -> { if (menu.isAdvisor()) { var result = replaceBusinessCard(player, data, packet.target); sendAdvisorResult(player, result.success(), BankCardItem.hasCurrentCard(player, account), result.messageComponent()); } }
                case ADVISOR_BLOCK_BUSINESS_CARD -> { if (menu.isAdvisor()) { var result = blockBusinessCard(player, data, packet.target); sendAdvisorResult(player, result.success(), BankCardItem.hasCurrentCard(player, account), result.messageComponent()); } }
                default -> player.m_5661_(Component.m_237115_("minebank.text.unknown_atm_action_779240"), false);
            }
            // On vault screens menu.atmId() holds a zone id rather than an ATM id, so only one of
            // syncedAtm and syncedZone is looked up. A blank id leaves both null.
            AtmRecord syncedAtm = !menu.isVault() && !menu.atmId().isBlank()
                    ? data.getAtm(menu.atmId()).orElse(null)
                    : null;
            BankZone syncedZone = menu.isVault() && !menu.atmId().isBlank()
                    ? data.getZone(menu.atmId()).orElse(null)
                    : null;
            // The nested ternaries use the zone first, then the ATM, then empty or zero values. A
            // vault sends its zone id and vault cash with a target of zero; an unknown ATM sends
            // an empty id and zeros.
            BankNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AtmDataPacket(
                    account.iban(),
                    account.balance(),
                    account.openLoan(),
                    account.totalLoanTaken(),
                    account.currentLoanRate(),
                    account.overdueLoanCount(),
                    syncedZone == null ? syncedAtm == null ? "" : syncedAtm.id() : syncedZone.id(),
                    syncedZone == null ? syncedAtm == null ? 0L : syncedAtm.cashValue() : syncedZone.vaultCash(),
                    syncedZone == null ? syncedAtm == null ? 0L : syncedAtm.targetCash() : 0L
            ));
        });
        // This is set at once, before the queued work has run, so it does not depend on whether
        // the action later succeeds.
        context.setPacketHandled(true);
    }

    /**
     * Banknotes are taken from the inventory first and the account is credited second. A failed
     * credit hands the same bundle back. For example, notes worth 120 are removed, credited as 120
     * to the owner, and added to the ATM's virtual cash, which grows by 120.
     */
    private static void depositAll(ServerPlayer player, BankData data, BankAccount account, AtmMenu menu) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }

        CashBundle deposited = CashUtil.countPlayerBanknotes(player);
        long amount = deposited.totalValue();
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.you_have_no_banknotes_in_your_inventory_ebcfb3"), false);
            return;
        }
        // removeBundle can fail when the inventory no longer holds the counted notes. In that case
        // nothing has been credited and nothing needs undoing.
        if (!CashUtil.removeBundle(player, deposited, CashUtil.BANKNOTE_VALUES)) {
            player.m_5661_(Component.m_237115_("minebank.text.deposit_cancelled_your_inventory_changed_1cf860"), false);
            return;
        }
        // The inventory is resynced before the deposit call, so the client already shows the notes
        // as gone even if the credit later fails and gives them back.
        syncInventory(player);
        if (!data.deposit(account.ownerId(), amount, TransactionSource.ATM)) {
            CashUtil.giveBundle(player, deposited);
            syncInventory(player);
            player.m_5661_(Component.m_237115_("minebank.text.deposit_cancelled_080e16"), false);
            return;
        }
        // The ATM's cash is tracked only as a virtual value, so deposited notes raise its total
        // instead of being stored as individual items.
        atm.cash().addVirtualValue(amount);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.deposited_s_atm_cash_s_76336a", MoneyUtil.format(amount), MoneyUtil.format(atm.cashValue())), false);
    }

    /**
     * Follows the same remove-credit-refund order as depositAll, but credits the business account
     * via depositBusiness. On success the ATM's virtual cash also grows by the deposited value.
     */
    private static void depositBusinessBanknotes(ServerPlayer player, BankData data, BusinessAccount account, AtmMenu menu) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }

        CashBundle deposited = CashUtil.countPlayerBanknotes(player);
        long amount = deposited.totalValue();
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.you_have_no_banknotes_in_your_inventory_ebcfb3"), false);
            return;
        }
        if (!CashUtil.removeBundle(player, deposited, CashUtil.BANKNOTE_VALUES)) {
            player.m_5661_(Component.m_237115_("minebank.text.deposit_cancelled_your_inventory_changed_1cf860"), false);
            return;
        }
        syncInventory(player);
        // If the business credit fails, the removed bundle is returned and the inventory is
        // resynced a second time, so the player keeps exactly the notes they started with.
        if (!data.depositBusiness(account.accountId(), amount, TransactionSource.ATM)) {
            CashUtil.giveBundle(player, deposited);
            syncInventory(player);
            player.m_5661_(Component.m_237115_("minebank.text.business_deposit_cancelled_cc4124"), false);
            return;
        }
        atm.cash().addVirtualValue(amount);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.deposited_s_into_business_account_s_d9ee7e",
                MoneyUtil.format(amount), account.companyName()), false);
    }

    /**
     * Business withdrawal follows the same order as withdraw: validate, check ATM cash, plan
     * notes, check inventory space, take ATM cash, debit the account, then hand over the notes.
     * Every check that can fail runs before any state changes.
     */
    private static void withdrawBusiness(ServerPlayer player, BankData data, BusinessAccount account, AtmMenu menu, long amount) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return;
        }
        // This early check avoids planning a payout the ATM cannot cover. removeVirtualValue below
        // checks the cash again before anything is taken.
        if (atm.cashValue() < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_does_not_have_enough_cash_22f6d7"), false);
            return;
        }
        // Notes are planned from an unlimited banknote supply because the ATM only stores a total
        // value. A null plan means the amount cannot be built from banknote denominations.
        var payout = CashBundle.greedyPlan(amount, banknoteStock());
        if (payout == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_amount_cannot_be_paid_out_in_the_available_banknotes_1238d5"), false);
            return;
        }
        if (!CashUtil.canFitBundle(player, payout)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_do_not_have_enough_inventory_space_for_this_withdrawal_f49d2e"), false);
            return;
        }
        // ATM cash is taken before the account is debited. If the debit then fails, the next
        // branch puts the same amount back.
        if (!atm.cash().removeVirtualValue(amount)) {
            player.m_5661_(Component.m_237115_("minebank.text.withdrawal_cancelled_the_atm_cash_changed_d15395"), false);
            return;
        }
        // A failed debit restores the ATM cash, and m_77762_ runs on this rollback path just as it
        // does on success.
        if (!data.withdrawBusiness(account.accountId(), amount, TransactionSource.ATM)) {
            atm.cash().addVirtualValue(amount);
            data.m_77762_();
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_business_funds_balance_s_1dcaa5", MoneyUtil.format(account.balance())), false);
            return;
        }
        CashUtil.giveBundle(player, payout);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.withdrew_s_from_business_account_s_s_5f01d2",
                MoneyUtil.format(amount), account.companyName(), payout.summaryComponent()), false);
    }

    private static void withdrawBusinessManual(ServerPlayer player, BankData data, BusinessAccount account, AtmMenu menu, String encoded) {
        // Coin entries are removed from the client's request before the total is taken, so only
        // banknote denominations count. For example, if 50 and 20 are banknote values, "50:2,20:1"
        // gives 120.
        CashBundle requested = banknotesOnly(decodeCashBundle(encoded));
        long amount = requested.totalValue();
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.select_at_least_one_coin_or_banknote_398811"), false);
            return;
        }
        // After the request is decoded, the same checks and rollback order as withdrawBusiness
        // apply, except that the player's chosen notes replace the greedy plan.
        if (atm.cashValue() < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_does_not_have_enough_cash_22f6d7"), false);
            return;
        }
        if (!CashUtil.canFitBundle(player, requested)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_do_not_have_enough_inventory_space_for_this_withdrawal_f49d2e"), false);
            return;
        }
        if (!atm.cash().removeVirtualValue(amount)) {
            player.m_5661_(Component.m_237115_("minebank.text.withdrawal_cancelled_the_atm_cash_changed_d15395"), false);
            return;
        }
        // If the debit fails, the virtual cash taken from the ATM is added back before the refusal
        // message, so the ATM total ends up unchanged.
        if (!data.withdrawBusiness(account.accountId(), amount, TransactionSource.ATM)) {
            atm.cash().addVirtualValue(amount);
            data.m_77762_();
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_business_funds_balance_s_1dcaa5", MoneyUtil.format(account.balance())), false);
            return;
        }
        CashUtil.giveBundle(player, requested);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.manually_withdrew_s_from_business_account_s_s_75b152",
                MoneyUtil.format(amount), account.companyName(), requested.summaryComponent()), false);
    }

    /**
     * Unlike the personal transfer, there is no same-owner check. The recipient is looked up by
     * player name, and any refusal from transferFromBusiness is reported along with the sender's
     * balance.
     */
    private static void transferBusinessToPlayer(ServerPlayer player, BankData data, BusinessAccount sender, String targetName, long amount) {
        if (amount <= 0L || targetName.isBlank()) {
            player.m_5661_(Component.m_237115_("minebank.text.check_the_recipient_and_amount_41050f"), false);
            return;
        }
        BankAccount receiver = data.getAccountByPlayerName(targetName).orElse(null);
        if (receiver == null) {
            player.m_5661_(Component.m_237110_("minebank.text.no_player_account_found_s_a9afca", targetName), false);
            return;
        }
        if (!data.transferFromBusiness(sender.accountId(), receiver.ownerId(), amount, TransactionSource.TRANSFER)) {
            player.m_5661_(Component.m_237110_("minebank.text.business_transfer_failed_balance_s_cb4664", MoneyUtil.format(sender.balance())), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.transferred_s_from_s_to_s_ef0554",
                MoneyUtil.format(amount), sender.companyName(), receiver.ownerName()), false);
    }

    private static void transferBusinessToIban(ServerPlayer player, BankData data, BusinessAccount sender, String target, long amount) {
        if (amount <= 0L || target.isBlank()) {
            player.m_5661_(Component.m_237115_("minebank.text.check_the_iban_account_number_and_amount_fa3216"), false);
            return;
        }
        // Player IBANs are looked up before business IBANs, so an IBAN found in both lists is paid
        // to the player account.
        BankAccount playerReceiver = data.getAccountByIban(target).orElse(null);
        if (playerReceiver != null) {
            if (!data.transferFromBusiness(sender.accountId(), playerReceiver.ownerId(), amount, TransactionSource.TRANSFER)) {
                player.m_5661_(Component.m_237110_("minebank.text.business_transfer_failed_balance_s_cb4664", MoneyUtil.format(sender.balance())), false);
                return;
            }
            player.m_5661_(Component.m_237110_("minebank.text.transferred_s_from_s_to_s_ef0554",
                    MoneyUtil.format(amount), sender.companyName(), playerReceiver.ownerName()), false);
            return;
        }
        // Only when no player account matches is the IBAN tried as a business account, and then
        // the money moves business to business.
        BusinessAccount businessReceiver = data.getBusinessAccountByIban(target).orElse(null);
        if (businessReceiver == null) {
            player.m_5661_(Component.m_237110_("minebank.text.no_account_found_s_d01a3c", target), false);
            return;
        }
        if (!data.transferBusinessToBusiness(sender.accountId(), businessReceiver.accountId(), amount, TransactionSource.TRANSFER)) {
            player.m_5661_(Component.m_237110_("minebank.text.business_transfer_failed_balance_s_cb4664", MoneyUtil.format(sender.balance())), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.transferred_s_from_s_to_s_ef0554",
                MoneyUtil.format(amount), sender.companyName(), businessReceiver.companyName()), false);
    }

    private static void assignBank(ServerPlayer player, BankData data, AtmMenu menu, String bankId) {
        // Payload is five '|'-separated fields; the first names the block, fields 2 to 4 hold its position.
        String[] payload = menu.atmId().split("\\|", -1);
        if (payload.length != 5 || bankId.isBlank()) {
            player.m_5661_(Component.m_237115_("minebank.text.could_not_read_the_bank_assignment_d3ea6f"), false);
            return;
        }
        try {
            // For an id such as "name|x|10|64|-5" the position is (10, 64, -5). payload[1] is not
            // read here.
            BlockPos pos = new BlockPos(
                    Integer.parseInt(payload[2]),
                    Integer.parseInt(payload[3]),
                    Integer.parseInt(payload[4])
            );
            // assignBlockToBank returns false when the bank id is unknown, and the player is told
            // the bank was not found.
            if (!data.assignBlockToBank(player.m_284548_(), pos, bankId)) {
                player.m_5661_(Component.m_237110_("minebank.text.bank_not_found_s_aae9ff", bankId), false);
                return;
            }
            // payload[0] is used as a translation key to name the block in the confirmation
            // message.
            player.m_5661_(Component.m_237110_("minebank.text.s_assigned_to_bank_s_c60560",
                    Component.m_237115_(payload[0]), bankId), false);
        } catch (NumberFormatException exception) {
            // Any field among the three coordinates that is not an integer ends here, after the
            // length check has already passed.
            player.m_5661_(Component.m_237115_("minebank.text.the_bank_assignment_contains_an_invalid_position_0d9f49"), false);
        }
    }

    /**
     * Deposits only coin denominations, in the same remove-credit-refund order as depositAll. No
     * ATM record is involved, so no machine cash changes, and the source is recorded as
     * COIN_MACHINE.
     */
    private static void depositCoins(ServerPlayer player, BankData data, BankAccount account) {
        CashBundle deposited = CashUtil.countPlayerCoins(player);
        long amount = deposited.totalValue();
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.you_have_no_coins_in_your_inventory_3fbfe4"), false);
            return;
        }
        if (!CashUtil.removeBundle(player, deposited, CashUtil.COIN_VALUES)) {
            player.m_5661_(Component.m_237115_("minebank.text.coin_deposit_cancelled_your_inventory_changed_d57c1f"), false);
            return;
        }
        syncInventory(player);
        if (!data.deposit(account.ownerId(), amount, TransactionSource.COIN_MACHINE)) {
            CashUtil.giveBundle(player, deposited);
            syncInventory(player);
            player.m_5661_(Component.m_237115_("minebank.text.coin_deposit_cancelled_027d88"), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.deposited_s_in_coins_eb780e", MoneyUtil.format(amount)), false);
    }

    /**
     * Personal withdrawal. It checks the amount and ATM cash, plans notes, checks space, takes ATM
     * cash, debits the owner, and only then gives the items, so the player never receives notes
     * the account did not pay for.
     */
    private static void withdraw(ServerPlayer player, BankData data, BankAccount account, AtmMenu menu, long amount) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return;
        }
        if (atm.cashValue() < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_does_not_have_enough_cash_22f6d7"), false);
            return;
        }
        // greedyPlan picks denominations from an unlimited banknote stock. It returns null when
        // the amount cannot be built from banknote values.
        var payout = CashBundle.greedyPlan(amount, banknoteStock());
        if (payout == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_amount_cannot_be_paid_out_in_the_available_banknotes_1238d5"), false);
            return;
        }
        if (!CashUtil.canFitBundle(player, payout)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_do_not_have_enough_inventory_space_for_this_withdrawal_f49d2e"), false);
            return;
        }
        // removeVirtualValue reports false if the ATM total no longer covers the amount, even
        // though the cash check above passed.
        if (!atm.cash().removeVirtualValue(amount)) {
            player.m_5661_(Component.m_237115_("minebank.text.withdrawal_cancelled_the_atm_cash_changed_d15395"), false);
            return;
        }
        // If the account cannot cover the amount, the ATM cash is put back before the refusal. The
        // balance in the message is read from the account object loaded at the start of handle.
        if (!data.withdraw(account.ownerId(), amount, TransactionSource.ATM)) {
            atm.cash().addVirtualValue(amount);
            data.m_77762_();
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_funds_balance_s_2f597d", MoneyUtil.format(account.balance())), false);
            return;
        }
        CashUtil.giveBundle(player, payout);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.withdrew_s_s_dd4b8e", MoneyUtil.format(amount), payout.summaryComponent()), false);
    }

    private static void withdrawManual(ServerPlayer player, BankData data, BankAccount account, AtmMenu menu, String encoded) {
        // The manual path decodes and filters the request before looking up the ATM, so even an
        // empty request returns early only after the registration check.
        CashBundle requested = banknotesOnly(decodeCashBundle(encoded));
        long amount = requested.totalValue();
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        if (atm == null) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_registered_b4a776"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.select_at_least_one_coin_or_banknote_398811"), false);
            return;
        }
        if (atm.cashValue() < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_does_not_have_enough_cash_22f6d7"), false);
            return;
        }
        // canFitBundle is checked against exactly the notes requested, because no plan is computed
        // here.
        if (!CashUtil.canFitBundle(player, requested)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_do_not_have_enough_inventory_space_for_this_withdrawal_f49d2e"), false);
            return;
        }
        if (!atm.cash().removeVirtualValue(amount)) {
            player.m_5661_(Component.m_237115_("minebank.text.withdrawal_cancelled_the_atm_cash_changed_d15395"), false);
            return;
        }
        // The rollback mirrors withdraw: ATM cash is restored and m_77762_ runs before the refusal
        // message.
        if (!data.withdraw(account.ownerId(), amount, TransactionSource.ATM)) {
            atm.cash().addVirtualValue(amount);
            data.m_77762_();
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_funds_balance_s_2f597d", MoneyUtil.format(account.balance())), false);
            return;
        }
        CashUtil.giveBundle(player, requested);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.manually_withdrew_s_s_d9bb10", MoneyUtil.format(amount), requested.summaryComponent()), false);
    }

    /**
     * Finds the recipient by player name. A null result is passed through to transfer, which
     * reports the missing account using the name as typed.
     */
    private static void transferToPlayer(ServerPlayer player, BankData data, BankAccount sender, String targetName, long amount) {
        if (amount <= 0L || targetName.isBlank()) {
            player.m_5661_(Component.m_237115_("minebank.text.check_the_recipient_and_amount_41050f"), false);
            return;
        }
        BankAccount receiver = data.getAccountByPlayerName(targetName).orElse(null);
        transfer(player, data, sender, receiver, amount, targetName);
    }

    /**
     * Same as transferToPlayer, but the recipient is looked up by IBAN.
     */
    private static void transferToIban(ServerPlayer player, BankData data, BankAccount sender, String iban, long amount) {
        if (amount <= 0L || iban.isBlank()) {
            player.m_5661_(Component.m_237115_("minebank.text.check_the_iban_and_amount_477314"), false);
            return;
        }
        BankAccount receiver = data.getAccountByIban(iban).orElse(null);
        transfer(player, data, sender, receiver, amount, iban);
    }

    /**
     * Shared by both personal transfer paths. It refuses a missing recipient, refuses a transfer
     * to the sender's own owner id, and reports any false result from data.transfer as
     * insufficient funds.
     */
    private static void transfer(ServerPlayer player, BankData data, BankAccount sender, BankAccount receiver, long amount, String target) {
        if (receiver == null) {
            player.m_5661_(Component.m_237110_("minebank.text.no_account_found_s_d01a3c", target), false);
            return;
        }
        // Owner ids are compared, not names or IBANs, so a self-transfer by IBAN is refused as
        // well.
        if (sender.ownerId().equals(receiver.ownerId())) {
            player.m_5661_(Component.m_237115_("minebank.text.you_cannot_transfer_money_to_your_own_account_a629e7"), false);
            return;
        }
        if (!data.transfer(sender.ownerId(), receiver.ownerId(), amount, TransactionSource.TRANSFER)) {
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_funds_balance_s_2f597d", MoneyUtil.format(sender.balance())), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.transferred_s_to_s_b27fd6", MoneyUtil.format(amount), receiver.ownerName()), false);
    }

    private static void takeLoan(ServerPlayer player, BankData data, BankAccount account, long amount) {
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.the_loan_amount_must_be_greater_than_zero_ca290e"), false);
            return;
        }
        // The limit is checked against the total repayment, not the amount paid out. For example,
        // with 9,000 euros already open and a repayment of 1,050 euros, the total of 10,050
        // exceeds the 10,000 euro cap and the loan is refused.
        long repayment = PersonalLoan.totalRepaymentFor(amount);
        // The first clause makes sure that openLoan plus repayment cannot overflow a long before
        // the sum is compared with the cap.
        if (Long.MAX_VALUE - account.openLoan() < repayment || account.openLoan() + repayment > MoneyUtil.eurosToCents(10_000L)) {
            player.m_5661_(Component.m_237110_("minebank.text.loan_limit_reached_maximum_outstanding_s_695d45", MoneyUtil.format(MoneyUtil.eurosToCents(10_000L))), false);
            return;
        }
        // The value from m_46468_ divided by 24000, the tick length of a Minecraft day, gives a
        // whole day number. For example, 50,000 gives day 2.
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        if (!data.takeLoan(account.ownerId(), amount, currentDay)) {
            player.m_5661_(Component.m_237115_("minebank.text.the_loan_could_not_be_paid_out_40605a"), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.loan_paid_out_s_ac94f4", MoneyUtil.format(amount)), false);
    }

    /**
     * An amount of zero or less means repaying the whole open loan. data.repayLoan reports how
     * much was actually paid, and zero or less is treated as a failure.
     */
    private static void repayLoan(ServerPlayer player, BankData data, BankAccount account, long amount) {
        if (account.openLoan() <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.you_have_no_outstanding_loan_480379"), false);
            return;
        }
        long repayAmount = amount <= 0L ? account.openLoan() : amount;
        long paid = data.repayLoan(account.ownerId(), repayAmount);
        if (paid <= 0L) {
            player.m_5661_(Component.m_237110_("minebank.text.repayment_not_possible_balance_s_dfa5dd", MoneyUtil.format(account.balance())), false);
            return;
        }
        player.m_5661_(Component.m_237110_("minebank.text.loan_instalment_paid_s_f9b5c2", MoneyUtil.format(paid)), false);
    }

    /**
     * A new card is refused while a current card is held. A replacement is always issued and then
     * blocks the cards that have just become outdated.
     */
    private static void issueAdvisorCard(ServerPlayer player, BankData data, BankAccount account, boolean replacement) {
        if (!replacement && BankCardItem.hasCurrentCard(player, account)) {
            sendAdvisorResult(player, false, true, Component.m_237115_("minebank.text.you_already_have_an_active_bank_card_75731a"));
            return;
        }
        // The account's card version is raised first, so activateCard below writes the new version
        // and every older card no longer matches.
        account.issueNewCardVersion();
        // A blank card from the inventory is used when present; otherwise a new BANK_CARD stack is
        // created.
        ItemStack card = takeBlankBankCard(player);
        if (card.m_41619_()) {
            card = new ItemStack(BankMod.BANK_CARD.get());
        }
        BankCardItem.activateCard(card, account);
        // When the insert through m_36054_ reports false, the card is handed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(card)) {
            player.m_36176_(card, false);
        }
        if (replacement) {
            // Blocking runs after the new card is activated, so the new card already carries the
            // current version and is not caught as outdated.
            BankCardItem.markOutdatedCardsBlocked(player, account);
        }
        data.m_77762_();
        syncInventory(player);
        sendAdvisorResult(player, true, true, replacement
                ? Component.m_237115_("minebank.text.replacement_card_issued_4101ca")
                : Component.m_237115_("minebank.text.bank_card_created_0e4063"));
    }

    /**
     * Scans slots in index order and takes one item from the first blank card stack. A slot left
     * empty by the split is cleared explicitly. Without a blank card, the empty-stack constant is
     * returned.
     */
    private static ItemStack takeBlankBankCard(ServerPlayer player) {
        var inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (isBlankBankCard(stack)) {
                ItemStack result = stack.m_41620_(1);
                if (stack.m_41619_()) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                }
                inventory.m_6596_();
                syncInventory(player);
                return result;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * A card counts as blank when it is a BANK_CARD whose tag is missing or has no "Iban" key. An
     * activated card has that key, so it is never taken.
     */
    private static boolean isBlankBankCard(ItemStack stack) {
        return stack.m_150930_(BankMod.BANK_CARD.get())
                && (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Iban"));
    }

    /**
     * Resolves the account the player manages. It then raises the card version and reloads the
     * account so that the new version is used when blocking old cards and creating the
     * replacement.
     */
    private static AdvisorActionResult replaceBusinessCard(ServerPlayer player, BankData data, String accountName) {
        BusinessAccount account = advisorBusinessAccount(player, data, accountName);
        if (account == null) {
            return new AdvisorActionResult(false, Component.m_237115_("minebank.text.you_are_not_assigned_to_a_business_account_609b0a"));
        }
        data.issueNewBusinessCardVersion(account.accountId());
        account = data.getBusinessAccount(account.accountId()).orElse(account);
        // Old cards are blocked before the new card enters the inventory, so the blocking scan
        // cannot reach the new card.
        markBusinessCardsBlocked(player, account);
        ItemStack card = BusinessBankCardItem.createActivatedCard(account);
        if (!player.m_150109_().m_36054_(card)) {
            player.m_36176_(card, false);
        }
        syncInventory(player);
        player.m_5661_(Component.m_237110_("minebank.text.new_business_card_issued_s_0025ef", account.companyName()), false);
        return new AdvisorActionResult(true, Component.m_237115_("minebank.text.new_business_card_issued_2e55c5"));
    }

    /**
     * Raises the business card version, which invalidates every existing card, and then marks held
     * matching cards as blocked. The advisor message depends on whether any held card was actually
     * changed.
     */
    private static AdvisorActionResult blockBusinessCard(ServerPlayer player, BankData data, String accountName) {
        BusinessAccount account = advisorBusinessAccount(player, data, accountName);
        if (account == null) {
            return new AdvisorActionResult(false, Component.m_237115_("minebank.text.you_are_not_assigned_to_a_business_account_609b0a"));
        }
        data.issueNewBusinessCardVersion(account.accountId());
        account = data.getBusinessAccount(account.accountId()).orElse(account);
        int blocked = markBusinessCardsBlocked(player, account);
        syncInventory(player);
        player.m_5661_(Component.m_237110_("minebank.text.business_card_blocked_s_05c42c", account.companyName()), false);
        return new AdvisorActionResult(true, blocked > 0
                ? Component.m_237115_("minebank.text.business_card_blocked_0a43f9")
                : Component.m_237115_("minebank.text.business_card_blocked_old_cards_are_invalid_acdab7"));
    }

    /**
     * Only the account recorded as managed by the player counts, and only while the player is
     * still a member of it. The name passed in is not used by this lookup.
     */
    private static BusinessAccount advisorBusinessAccount(ServerPlayer player, BankData data, String accountName) {
        UUID managedAccountId = data.getBusinessAccountForPlayer(player.m_20148_());
        BusinessAccount account = managedAccountId == null
                ? null
                : data.getBusinessAccount(managedAccountId).orElse(null);
        return account != null && account.isMember(player.m_20148_()) ? account : null;
    }

    /**
     * Counts only cards whose stored BusinessAccountId equals this account and for which
     * markBlocked reports a change, so cards that are already blocked are not counted.
     */
    private static int markBusinessCardsBlocked(ServerPlayer player, BusinessAccount account) {
        int changed = 0;
        var inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get())
                    && stack.m_41783_() != null
                    && stack.m_41783_().m_128403_("BusinessAccountId")
                    && account.accountId().equals(stack.m_41783_().m_128342_("BusinessAccountId"))
                    && BusinessBankCardItem.markBlocked(stack)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Sends the advisor screen its own result packet. This is separate from the AtmDataPacket
     * snapshot sent at the end of handle.
     */
    private static void sendAdvisorResult(ServerPlayer player, boolean success, boolean hasCard, Component message) {
        BankNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BankAdvisorResultPacket(success, hasCard, message));
    }

    /**
     * Outcome of an advisor business-card action, as passed on to sendAdvisorResult.
     */
    private record AdvisorActionResult(boolean success, Component messageComponent) {
    }

    /**
     * Moves banknotes from the player's money case into the ATM, never more than the gap below
     * target. For example, with a target of 1,000 and cash of 700, at most 300 is taken.
     */
    private static void refillAtm(ServerPlayer player, BankData data, AtmMenu menu) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        ItemStack moneyCase = MoneyCaseItem.find(player);
        if (atm == null || moneyCase.m_41619_()) {
            player.m_5661_(Component.m_237115_("minebank.text.you_need_a_money_case_and_a_registered_atm_4d5802"), false);
            return;
        }

        // Clamped at zero, so an ATM at or above target reports that it does not need refilling.
        long missing = Math.max(0L, atm.targetCash() - atm.cashValue());
        if (missing <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_does_not_need_refilling_right_now_dea4e5"), false);
            return;
        }

        CashBundle caseCash = MoneyCaseItem.getCash(moneyCase);
        // Only banknotes from the case are offered, and greedyUpTo may pick less than the full gap
        // when the case lacks suitable notes.
        CashBundle transfer = CashBundle.greedyUpTo(missing, banknotesOnly(caseCash));
        if (transfer == null || transfer.isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.the_money_case_does_not_contain_suitable_cash_dffd69"), false);
            return;
        }

        // The selected cash is removed from the case copy, which setCash then writes back, before
        // the ATM's virtual cash is raised.
        caseCash.remove(transfer);
        MoneyCaseItem.setCash(moneyCase, caseCash);
        atm.cash().addVirtualValue(transfer.totalValue());
        // The true flag marks this movement as a refill, while emptyAtmOverflow passes false.
        atm.markMoved(transfer.totalValue(), player.m_36316_().getName(), true);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.atm_refilled_s_f4ecda", MoneyUtil.format(transfer.totalValue())), false);
    }

    /**
     * Moves the ATM's cash above target into the money case, limited by the case's free capacity.
     * For example, with cash of 1,300, a target of 1,000 and 200 free, 200 is planned.
     */
    private static void emptyAtmOverflow(ServerPlayer player, BankData data, AtmMenu menu) {
        AtmRecord atm = data.getAtm(menu.atmId()).orElse(null);
        ItemStack moneyCase = MoneyCaseItem.find(player);
        if (atm == null || moneyCase.m_41619_()) {
            player.m_5661_(Component.m_237115_("minebank.text.you_need_a_money_case_and_a_registered_atm_4d5802"), false);
            return;
        }

        long overflow = Math.max(0L, atm.cashValue() - atm.targetCash());
        if (overflow <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.this_atm_is_not_overfilled_3a1d00"), false);
            return;
        }
        long free = MoneyCaseItem.freeCapacity(moneyCase);
        long amount = Math.min(overflow, free);
        // The notes are planned from unlimited banknote stock. A null or empty plan means the
        // capped amount cannot be built from banknote values, or there was nothing to move.
        CashBundle transfer = CashBundle.greedyPlan(amount, banknoteStock());
        if (transfer == null || transfer.isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.not_enough_room_in_the_money_case_or_no_suitable_banknotes_in_the_2bbac4"), false);
            return;
        }
        // ATM cash is taken before the case is filled. If removal fails, neither side changes.
        if (!atm.cash().removeVirtualValue(transfer.totalValue())) {
            player.m_5661_(Component.m_237115_("minebank.text.collection_cancelled_the_atm_cash_changed_73f2fb"), false);
            return;
        }

        CashBundle caseCash = MoneyCaseItem.getCash(moneyCase);
        caseCash.add(transfer);
        MoneyCaseItem.setCash(moneyCase, caseCash);
        atm.markMoved(transfer.totalValue(), player.m_36316_().getName(), false);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.atm_emptied_s_96fed2", MoneyUtil.format(transfer.totalValue())), false);
    }

    /**
     * Moves up to the requested amount from the money case into the zone's vault. Coins and notes
     * both count, and the amount actually moved can be lower than requested.
     */
    private static void depositVault(ServerPlayer player, BankData data, AtmMenu menu, long amount) {
        BankZone zone = data.getZone(menu.atmId()).orElse(null);
        ItemStack moneyCase = MoneyCaseItem.find(player);
        if (zone == null || moneyCase.m_41619_()) {
            player.m_5661_(Component.m_237115_("minebank.text.you_need_a_money_case_and_a_vault_in_a_bank_zone_7cf02d"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return;
        }

        CashBundle caseCash = MoneyCaseItem.getCash(moneyCase);
        // Unlike refillAtm, the case cash is not filtered to banknotes here, so coins can go into
        // the vault too.
        CashBundle transfer = CashBundle.greedyUpTo(amount, caseCash);
        if (transfer == null || transfer.isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.the_money_case_does_not_contain_suitable_cash_dffd69"), false);
            return;
        }

        caseCash.remove(transfer);
        MoneyCaseItem.setCash(moneyCase, caseCash);
        zone.depositVault(transfer.totalValue());
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.deposited_into_the_bank_vault_s_dbdff9", MoneyUtil.format(transfer.totalValue())), false);
    }

    /**
     * Deposits the case's whole value by calling depositVault, which does its own zone and amount
     * checks.
     */
    private static void depositVaultAll(ServerPlayer player, BankData data, AtmMenu menu) {
        ItemStack moneyCase = MoneyCaseItem.find(player);
        if (moneyCase.m_41619_()) {
            player.m_5661_(Component.m_237115_("minebank.text.you_need_a_money_case_dc7002"), false);
            return;
        }
        long amount = MoneyCaseItem.getCash(moneyCase).totalValue();
        depositVault(player, data, menu, amount);
    }

    /**
     * Checks vault cash and case capacity for the full amount, plans it from an unlimited stock of
     * every CashBundle value, and only then takes it from the vault and adds it to the case.
     */
    private static void withdrawVault(ServerPlayer player, BankData data, AtmMenu menu, long amount) {
        BankZone zone = data.getZone(menu.atmId()).orElse(null);
        ItemStack moneyCase = MoneyCaseItem.find(player);
        if (zone == null || moneyCase.m_41619_()) {
            player.m_5661_(Component.m_237115_("minebank.text.you_need_a_money_case_and_a_vault_in_a_bank_zone_7cf02d"), false);
            return;
        }
        if (amount <= 0L) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return;
        }
        if (zone.vaultCash() < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.there_is_not_enough_cash_in_the_bank_vault_0bee57"), false);
            return;
        }
        if (MoneyCaseItem.freeCapacity(moneyCase) < amount) {
            player.m_5661_(Component.m_237115_("minebank.text.the_money_case_has_insufficient_free_capacity_3a4302"), false);
            return;
        }
        // CashBundle.VALUES is used instead of banknoteStock, so the payout may include coins.
        CashBundle payout = CashBundle.greedyPlan(amount, CashUtil.unlimitedStock(CashBundle.VALUES));
        if (payout == null || payout.isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.this_amount_cannot_be_collected_in_the_available_cash_eed2c2"), false);
            return;
        }
        // If withdrawVault reports false, the payout has not yet been added to the case, so there
        // is nothing to undo.
        if (!zone.withdrawVault(amount)) {
            player.m_5661_(Component.m_237115_("minebank.text.collection_cancelled_the_vault_cash_changed_26d6a8"), false);
            return;
        }

        CashBundle caseCash = MoneyCaseItem.getCash(moneyCase);
        caseCash.add(payout);
        MoneyCaseItem.setCash(moneyCase, caseCash);
        data.m_77762_();
        player.m_5661_(Component.m_237110_("minebank.text.collected_from_the_bank_vault_s_b15101", MoneyUtil.format(amount)), false);
    }

    // Parses "value:count" pairs separated by commas; malformed, non-positive or overflowing entries are skipped.
    private static CashBundle decodeCashBundle(String encoded) {
        // A null or blank string yields an empty bundle, and the callers then refuse it as amount
        // zero or less.
        CashBundle bundle = new CashBundle();
        if (encoded == null || encoded.isBlank()) {
            return bundle;
        }
        // total is used only to detect overflow: multiplyExact or addExact throwing makes that
        // entry and every later one be skipped. For example, in "50:2,abc:1,20:-1" only 50:2 is
        // kept.
        long total = 0L;
        // Entries that do not split into exactly two fields on ':' are skipped, so "50", "50:1:2"
        // and empty entries add nothing.
        for (String part : encoded.split(",")) {
            String[] pair = part.split(":");
            if (pair.length != 2) {
                continue;
            }
            try {
                int value = Integer.parseInt(pair[0]);
                long count = Long.parseLong(pair[1]);
                if (value <= 0 || count <= 0L) {
                    continue;
                }
                total = Math.addExact(total, Math.multiplyExact(value, count));
                bundle.add(value, count);
            } catch (NumberFormatException | ArithmeticException ignored) {
            }
        }
        return bundle;
    }

    /**
     * Returns whichever of m_21205_ or m_21206_ holds a current card activated for this player and
     * account, checking m_21205_ first. Otherwise it returns the empty-stack constant.
     */
    private static ItemStack findActiveCard(ServerPlayer player, BankAccount account) {
        if (BankCardItem.isCurrentActivatedFor(player.m_21205_(), player, account)) {
            return player.m_21205_();
        }
        if (BankCardItem.isCurrentActivatedFor(player.m_21206_(), player, account)) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * A malformed businessAccountId makes UUID.fromString throw, which is caught and results in
     * null.
     */
    private static BusinessAccount activeBusinessAccount(ServerPlayer player, BankData data, AtmMenu menu) {
        try {
            UUID accountId = UUID.fromString(menu.businessAccountId());
            BusinessAccount account = data.getBusinessAccount(accountId).orElse(null);
            // The player must be a member of the account, or m_20310_(2) must be true. In both
            // cases a held card activated for this account is also required.
            if (account == null || (!account.isMember(player.m_20148_()) && !player.m_20310_(2))) {
                return null;
            }
            if (BusinessBankCardItem.isActivatedFor(player.m_21205_(), account)
                    || BusinessBankCardItem.isActivatedFor(player.m_21206_(), account)) {
                return account;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    /**
     * Checks both held stacks. Callers use this to give the blocked message without changing
     * anything.
     */
    private static boolean hasHeldBlockedCard(ServerPlayer player) {
        return BankCardItem.isBlocked(player.m_21205_()) || BankCardItem.isBlocked(player.m_21206_());
    }

    /**
     * Returns how many of the two held stacks markBlocked actually changed, from 0 to 2. The
     * caller resyncs the inventory only when this is positive.
     */
    private static int markHeldOutdatedCards(ServerPlayer player, BankAccount account) {
        int changed = 0;
        if (BankCardItem.isOutdatedFor(player.m_21205_(), player, account) && BankCardItem.markBlocked(player.m_21205_())) {
            changed++;
        }
        if (BankCardItem.isOutdatedFor(player.m_21206_(), player, account) && BankCardItem.markBlocked(player.m_21206_())) {
            changed++;
        }
        return changed;
    }

    /**
     * The stock is unlimited, so only the ATM's virtual cash total limits what can be paid out.
     */
    private static CashBundle banknoteStock() {
        return CashUtil.unlimitedStock(CashUtil.BANKNOTE_VALUES);
    }

    /**
     * Copies the count of each banknote denomination into a new bundle, so coin entries from the
     * input are dropped.
     */
    private static CashBundle banknotesOnly(CashBundle bundle) {
        CashBundle filtered = new CashBundle();
        for (int value : CashUtil.BANKNOTE_VALUES) {
            filtered.add(value, bundle.get(value));
        }
        return filtered;
    }

    /**
     * Pushes every inventory slot and the cursor stack to the client after direct stack changes,
     * so the client view matches the server.
     */
    private static void syncInventory(ServerPlayer player) {
        var inventory = player.m_150109_();
        inventory.m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
        // Container id -2 addresses the player inventory slots, -1 the stack carried by the cursor.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            // Each slot is sent separately with a copy made by m_41777_.
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                    -2,
                    player.f_36095_.m_182425_(),
                    slot,
                    inventory.m_8020_(slot).m_41777_()
            ));
        }
        // The cursor stack is sent after all the slots, using the open menu's f_36096_ rather than
        // f_36095_.
        player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                -1,
                player.f_36096_.m_182425_(),
                -1,
                player.f_36096_.m_142621_().m_41777_()
        ));
    }
}
