/*
 * Creates a company account for a player in a fixed order. It validates the name, refuses a second
 * owned company or a taken name, and checks the personal balance against the creation fee. It then
 * collects the fee into the state treasury, creates the account and hands over an activated
 * business card. Each failure sends chat feedback and returns a Result with success false. If
 * creation fails after the fee has been taken, the fee is paid back.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BusinessAccountCreationService {
    private BusinessAccountCreationService() {
    }

    public static Result create(ServerPlayer player, BankData data, String rawCompanyName) {
        // A null name counts as empty. The name is trimmed before both the blank check and the
        // duplicate lookup.
        String companyName = rawCompanyName == null ? "" : rawCompanyName.trim();
        if (companyName.isBlank()) {
            return fail(player, Component.m_237115_("minebank.text.please_provide_a_company_name_bd277d"));
        }
        // A player may own only one company, and this check runs before any money moves.
        if (data.getOwnedBusinessAccountForPlayer(player.m_20148_()) != null) {
            return fail(player, Component.m_237115_("minebank.text.you_already_own_a_company_0123ce"));
        }
        if (data.getBusinessAccountByCompanyName(companyName).isPresent()) {
            player.m_5661_(Component.m_237110_("minebank.text.this_company_already_exists_s_f1fb2b", companyName), false);
            player.m_5661_(Component.m_237115_("minebank.text.no_new_business_account_or_card_was_created_b635c5"), false);
            return new Result(false, Component.m_237115_("minebank.text.this_company_already_exists_b8a6ac"));
        }
        BankAccount personalAccount = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        // A short balance gets a message showing both the fee and the current balance.
        // collectToStateTreasury can still refuse afterwards, which is handled separately.
        if (personalAccount.balance() < BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS) {
            player.m_5661_(Component.m_237110_("minebank.text.a_business_account_costs_s_f30b2e", MoneyUtil.format(BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS)), false);
            player.m_5661_(Component.m_237110_("minebank.text.your_balance_is_insufficient_s_4bdefc", MoneyUtil.format(personalAccount.balance())), false);
            return new Result(false, Component.m_237115_("minebank.text.insufficient_balance_54dc76"));
        }
        if (!data.collectToStateTreasury(player.m_20148_(), BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS, TransactionSource.OTHER, "Firmenkonto-Erstellung: " + companyName)) {
            player.m_5661_(Component.m_237110_("minebank.text.could_not_pay_for_the_business_account_cost_s_879f10", MoneyUtil.format(BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS)), false);
            return new Result(false, Component.m_237115_("minebank.text.could_not_pay_for_the_business_account_393cfa"));
        }
        UUID accountId = data.createBusinessAccount(player.m_20148_(), companyName);
        // Creation counts as failed when no id comes back or when the id does not resolve to an
        // account.
        BusinessAccount account = accountId == null ? null : data.getBusinessAccount(accountId).orElse(null);
        if (account == null) {
            // Refund the fee that was already collected
            data.payFromStateTreasury(player.m_20148_(), BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS, TransactionSource.OTHER, "Rückerstattung Firmenkonto-Erstellung: " + companyName);
            player.m_5661_(Component.m_237115_("minebank.text.could_not_create_the_business_account_the_amount_was_refunded_05517f"), false);
            return new Result(false, Component.m_237115_("minebank.text.could_not_create_the_business_account_1e00c3"));
        }
        ItemStack card = BusinessBankCardItem.createActivatedCard(account);
        // If the inventory cannot take the card, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(card)) {
            player.m_36176_(card, false);
        }
        // Marks the inventory as changed and broadcasts both the open container and the inventory
        // menu, so the client sees the new card.
        syncInventory(player);
        player.m_5661_(Component.m_237110_("minebank.text.business_account_created_s_b878fc", account.companyName()), false);
        player.m_5661_(Component.m_237110_("minebank.text.account_number_s_accf41", account.accountNumber()), false);
        player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", account.iban()), false);
        player.m_5661_(Component.m_237115_("minebank.text.business_card_issued_2ce3f1"), false);
        return new Result(true, Component.m_237110_("minebank.text.business_account_created_s_b878fc", account.companyName()));
    }

    private static Result fail(ServerPlayer player, Component message) {
        player.m_5661_(message, false);
        return new Result(false, message);
    }

    private static void syncInventory(ServerPlayer player) {
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
    }

    public record Result(boolean success, Component messageComponent) {
        /**
         * Convenience constructor that wraps plain text as a literal Component.
         */
        public Result(boolean success, String message) {
            this(success, Component.m_237113_(message));
        }

        public String message() {
            return messageComponent.getString();
        }
    }
}
