/*
 * Defines the business bank card item, whose stack tag holds a snapshot of a business account: its
 * ID, owner, company name, account number, IBAN, card version and an optional blocked flag.
 * activateCard writes that snapshot. isActivatedFor checks a card against the live account and
 * then refreshes the copied fields. markBlocked and isBlocked set and read the block flag. When
 * the level is not client side, the per-slot update hands the stack to LegacyCardNames.migrate,
 * and using the card prints its stored details as chat lines; the tooltip shows the same details
 * in color.
 */
package de.obnevio.bankmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BusinessBankCardItem extends Item {
	/**
	 * Tag keys for the account snapshot; activateCard, isActivatedFor, the use handler and the
	 * tooltip must all read and write the same keys.
	 */
	public static final String TAG_ACCOUNT_ID     = "BusinessAccountId";
	public static final String TAG_OWNER_ID       = "BusinessOwnerId";
	public static final String TAG_COMPANY_NAME   = "CompanyName";
	public static final String TAG_ACCOUNT_NUMBER = "AccountNumber";
	public static final String TAG_IBAN           = "Iban";
	public static final String TAG_CARD_VERSION   = "CardVersion";
	public static final String TAG_BLOCKED        = "Blocked";

	public BusinessBankCardItem(Properties properties) {
		super(properties);
	}

	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		super.m_6883_(stack, level, entity, slot, selected);
		// Migration runs only when the level is not client side, so stack changes are made on the
		// server.
		if (!level.f_46443_) LegacyCardNames.migrate(stack, true);
	}

	/**
	 * Builds a stack of the registered card item and binds it to the account through activateCard.
	 */
	public static ItemStack createActivatedCard(BusinessAccount account) {
		ItemStack stack = new ItemStack(BankMod.BUSINESS_BANK_CARD.get());
		activateCard(stack, account);
		return stack;
	}

	public static void activateCard(ItemStack stack, BusinessAccount account) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128362_(TAG_ACCOUNT_ID, account.accountId());
		tag.m_128362_(TAG_OWNER_ID, account.ownerId());
		tag.m_128359_(TAG_COMPANY_NAME, account.companyName());
		tag.m_128359_(TAG_ACCOUNT_NUMBER, account.accountNumber());
		tag.m_128359_(TAG_IBAN, account.iban());
		tag.m_128405_(TAG_CARD_VERSION, account.cardVersion());
		// Removing the blocked flag means reactivating a blocked card for an account unblocks it.
		tag.m_128473_(TAG_BLOCKED);
		// The card's display name is a translatable text that takes the company name.
		stack.m_41714_(Component.m_237110_("minebank.text.business_card_s_d68bbe",account.companyName()));
	}

	/**
	 * A card matches only if it is this item, carries an account ID equal to the account's, is not
	 * blocked, and has the account's card version. A card with no version tag counts only while
	 * the account is at version 0. For example, with the account at version 2 and the card tagged
	 * 1, it returns false, so raising the account version rejects older cards.
	 */
	public static boolean isActivatedFor(ItemStack stack, BusinessAccount account) {
		if (stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get()) && stack.m_41783_() != null && stack.m_41783_().m_128403_(TAG_ACCOUNT_ID)) {
			if (stack.m_41783_().m_128471_(TAG_BLOCKED)) return false;
			if (!account.accountId().equals(stack.m_41783_().m_128342_(TAG_ACCOUNT_ID))) return false;

			if (stack.m_41783_().m_128441_(TAG_CARD_VERSION)) {
				if (stack.m_41783_().m_128451_(TAG_CARD_VERSION) != account.cardVersion()) return false;
			} else if (account.cardVersion() != 0) return false;

			// After a match the stack is changed: its IBAN, number, name and version are
			// overwritten with the account's current values, so callers get a refreshed card as
			// well as the answer.
			if (!account.iban().equals(stack.m_41783_().m_128461_(TAG_IBAN))) {
				stack.m_41783_().m_128359_(TAG_IBAN,account.iban());
			}

			stack.m_41783_().m_128359_(TAG_ACCOUNT_NUMBER,account.accountNumber());
			stack.m_41783_().m_128359_(TAG_COMPANY_NAME,account.companyName());
			stack.m_41783_().m_128405_(TAG_CARD_VERSION,account.cardVersion());
			return true;
		}
		return false;
	}

	public static boolean isBlocked(ItemStack stack) {
		return stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get()) && stack.m_41783_() != null && stack.m_41783_().m_128471_(TAG_BLOCKED);
	}

	public static boolean markBlocked(ItemStack stack) {
		if (stack.m_150930_(BankMod.BUSINESS_BANK_CARD.get()) && stack.m_41783_() != null && stack.m_41783_().m_128403_(TAG_ACCOUNT_ID)) {
			stack.m_41784_().m_128379_(TAG_BLOCKED,true);
			return true;
		}
		return false;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// A card counts as activated here when it has an IBAN, not when it has an account ID. Its
		// ID line is shown only if an ID is present.
		if (!level.f_46443_) {
			CompoundTag tag = stack.m_41783_();
			if (tag != null && tag.m_128441_(TAG_IBAN)) {
				player.m_5661_(Component.m_237110_("minebank.text.company_s_0f8889",tag.m_128461_(TAG_COMPANY_NAME)),false);
				if (tag.m_128441_(TAG_ACCOUNT_NUMBER)) {
					player.m_5661_(Component.m_237110_("minebank.text.account_number_s_accf41",tag.m_128461_(TAG_ACCOUNT_NUMBER)),false);
				}
				player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360",tag.m_128461_(TAG_IBAN)),false);
				if (tag.m_128403_(TAG_ACCOUNT_ID)) {
					player.m_5661_(Component.m_237110_("minebank.text.internal_account_id_s_6cc2be",tag.m_128342_(TAG_ACCOUNT_ID)),false);
				}
			} else {
				player.m_5661_(Component.m_237115_("minebank.text.this_business_card_is_not_activated_09341f"),false);
			}
		}
		return InteractionResultHolder.m_19092_(stack,level.f_46443_);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(TAG_IBAN)) {
			// The blocked warning is added before the other lines so it appears at the top of the
			// tooltip.
			if (tag.m_128471_(TAG_BLOCKED)) {
				tooltip.add(Component.m_237115_("minebank.text.business_card_blocked_0d0727").m_130940_(ChatFormatting.RED));
			}
			tooltip.add(Component.m_237110_("minebank.text.company_s_0f8889",tag.m_128461_(TAG_COMPANY_NAME)).m_130940_(ChatFormatting.GOLD));
			// Cards without a stored account number fall back to deriving it from the IBAN, and a
			// blank result leaves the line out.
			String number = tag.m_128441_(TAG_ACCOUNT_NUMBER) ? tag.m_128461_(TAG_ACCOUNT_NUMBER) : BankAccount.accountNumberFromIban(tag.m_128461_(TAG_IBAN));
			if (!number.isBlank()) {
				tooltip.add(Component.m_237110_("minebank.text.account_number_s_accf41",number).m_130940_(ChatFormatting.GRAY));
			}
			tooltip.add(Component.m_237110_("minebank.text.iban_s_811360",tag.m_128461_(TAG_IBAN)).m_130940_(ChatFormatting.DARK_GREEN));
			if (tag.m_128441_(TAG_CARD_VERSION)) {
				tooltip.add(Component.m_237110_("minebank.text.card_version_s_310f97",tag.m_128451_(TAG_CARD_VERSION)).m_130940_(ChatFormatting.DARK_GRAY));
			}
			if (tag.m_128403_(TAG_ACCOUNT_ID)) {
				tooltip.add(Component.m_237110_("minebank.text.internal_account_id_s_6cc2be",tag.m_128342_(TAG_ACCOUNT_ID)).m_130940_(ChatFormatting.DARK_GRAY));
			}
		} else {
			tooltip.add(Component.m_237115_("minebank.text.not_activated_cb6e5a").m_130940_(ChatFormatting.GRAY));
		}
	}
}
