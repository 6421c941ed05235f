/*
 * Models a bank card as an item stack whose tag holds the owner UUID, owner name, IBAN, a card
 * version and a blocked flag. activateCard writes these fields, and the static checks read them.
 * The checks decide whether a card belongs to a player, is blocked, or carries a version that no
 * longer matches the account's card version. A card with a mismatched version is outdated and gets
 * blocked when it is used or scanned. An account version of zero accepts any card version.
 * Right-clicking on the server reports the card in chat, and the tooltip shows the stored fields
 * without any account lookup.
 */
package de.obnevio.bankmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Klickbare Bankkarte des Spielers. */
public class BankCardItem extends Item {
    /**
     * Tag keys read and written by the card helpers; renaming one leaves the data on existing
     * stacks unread.
     */
    public static final String TAG_OWNER_ID = "OwnerId";
    public static final String TAG_OWNER_NAME = "OwnerName";
    public static final String TAG_IBAN = "Iban";
    public static final String TAG_CARD_VERSION = "CardVersion";
    public static final String TAG_BLOCKED = "Blocked";

    public BankCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // On the server only, this hook hands the stack to LegacyCardNames.migrate with false each
        // time it runs.
        if (!level.f_46443_) {
            LegacyCardNames.migrate(stack, false);
        }
    }

    /**
     * A card counts as activated only if it is the registered bank card, carries an owner UUID
     * equal to the player's, and is not blocked; the IBAN and version are not checked here.
     */
    public static boolean isActivatedFor(ItemStack stack, Player player) {
        return stack.m_150930_(BankMod.BANK_CARD.get())
                && stack.m_41783_() != null
                && stack.m_41783_().m_128403_(TAG_OWNER_ID)
                && !isBlocked(stack)
                && stack.m_41783_().m_128342_(TAG_OWNER_ID).equals(player.m_20148_());
    }

    public static boolean isCurrentActivatedFor(ItemStack stack, Player player, BankAccount account) {
        if (!isActivatedFor(stack, player)) {
            return false;
        }
        if (stack.m_41783_() == null) {
            return false;
        }
        int cardVersion = stack.m_41783_().m_128451_(TAG_CARD_VERSION);
        // Account version 0 accepts any card; otherwise the versions must match exactly. For
        // example, account 3 with card 2 is not current, while account 0 with card 2 is current. A
        // current card whose stored IBAN differs from the account's IBAN is rewritten, so this
        // check also changes the stack.
        boolean current = account.cardVersion() == 0 || cardVersion == account.cardVersion();
        if (current && !account.iban().equals(stack.m_41783_().m_128461_(TAG_IBAN))) {
            stack.m_41783_().m_128359_(TAG_IBAN, account.iban());
        }
        return current;
    }

    public static boolean hasCurrentCard(Player player, BankAccount account) {
        // Scans every inventory slot, then the two held stacks, and returns on the first current
        // card; each card it checks may have its IBAN rewritten as a side effect.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (isCurrentActivatedFor(player.m_150109_().m_8020_(slot), player, account)) {
                return true;
            }
        }
        return isCurrentActivatedFor(player.m_21205_(), player, account) || isCurrentActivatedFor(player.m_21206_(), player, account);
    }

    public static boolean isBlocked(ItemStack stack) {
        return stack.m_150930_(BankMod.BANK_CARD.get()) && stack.m_41783_() != null && stack.m_41783_().m_128471_(TAG_BLOCKED);
    }

    public static boolean isOutdatedFor(ItemStack stack, Player player, BankAccount account) {
        if (!stack.m_150930_(BankMod.BANK_CARD.get()) || stack.m_41783_() == null || isBlocked(stack)) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        if (!tag.m_128403_(TAG_OWNER_ID) || !tag.m_128342_(TAG_OWNER_ID).equals(player.m_20148_())) {
            return false;
        }
        int cardVersion = tag.m_128451_(TAG_CARD_VERSION);
        // For an owned, unblocked card, this is the reverse of the current check. A card without a
        // version tag reads 0, so it becomes outdated as soon as the account version is non-zero.
        // Foreign, blocked or tagless cards are never outdated.
        return account.cardVersion() != 0 && cardVersion != account.cardVersion();
    }

    public static boolean markBlocked(ItemStack stack) {
        // Only a card that carries an IBAN can be blocked; the false result lets callers that
        // count blocked cards skip the rest. Blocking sets the flag and renames the stack.
        if (!stack.m_150930_(BankMod.BANK_CARD.get()) || stack.m_41783_() == null || !stack.m_41783_().m_128441_(TAG_IBAN)) {
            return false;
        }
        stack.m_41784_().m_128379_(TAG_BLOCKED, true);
        stack.m_41714_(Component.m_237115_("minebank.text.bank_card_blocked_ab67d6"));
        return true;
    }

    public static int markOutdatedCardsBlocked(Player player, BankAccount account) {
        // Counts newly blocked stacks. If a held stack was already blocked during the inventory
        // pass, isOutdatedFor rejects it here, so it is not counted twice.
        int changed = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (isOutdatedFor(stack, player, account) && markBlocked(stack)) {
                changed++;
            }
        }
        if (isOutdatedFor(player.m_21205_(), player, account) && markBlocked(player.m_21205_())) {
            changed++;
        }
        if (isOutdatedFor(player.m_21206_(), player, account) && markBlocked(player.m_21206_())) {
            changed++;
        }
        return changed;
    }

    public static ItemStack createActivatedCard(BankAccount account) {
        ItemStack stack = new ItemStack(BankMod.BANK_CARD.get());
        activateCard(stack, account);
        return stack;
    }

    public static void activateCard(ItemStack stack, BankAccount account) {
        // Overwrites every card field from the account and removes the blocked flag. Reactivating
        // a blocked card therefore unblocks it and stamps it with the account's current version.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(TAG_OWNER_ID, account.ownerId());
        tag.m_128359_(TAG_OWNER_NAME, account.ownerName());
        tag.m_128359_(TAG_IBAN, account.iban());
        tag.m_128405_(TAG_CARD_VERSION, account.cardVersion());
        tag.m_128473_(TAG_BLOCKED);
        stack.m_41714_(Component.m_237110_("minebank.text.bank_card_s_34a785", account.ownerName()));
    }

    public static void giveOrActivate(ServerPlayer player, BankAccount account, ItemStack heldStack) {
        CompoundTag heldTag = heldStack.m_41783_();
        // Only a single unbound card, with no tag or no IBAN, is activated in place. A stack of
        // several blank cards, or a card that is already bound, stays untouched and a new card is
        // created instead.
        boolean unboundHeldBankCard = heldStack.m_150930_(BankMod.BANK_CARD.get())
                && heldStack.m_41613_() == 1
                && (heldTag == null || !heldTag.m_128441_(TAG_IBAN));
        if (unboundHeldBankCard) {
            activateCard(heldStack, account);
            return;
        }
        ItemStack card = createActivatedCard(account);
        // If the inventory cannot take the new card, it is dropped by the player instead of being
        // lost.
        if (!player.m_150109_().m_36054_(card)) {
            player.m_36176_(card, false);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Messages are sent only on the server; the client just returns the sided result.
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_(TAG_IBAN)) {
                player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_not_activated_d60373"), false);
            } else if (isBlocked(stack)) {
                player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
            } else if (player instanceof ServerPlayer serverPlayer) {
                BankAccount account = BankData.get(serverPlayer.f_8924_).getOrCreateAccount(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName());
                if (isOutdatedFor(stack, player, account)) {
                    markBlocked(stack);
                    player.m_5661_(Component.m_237115_("minebank.text.this_bank_card_is_blocked_90c6d3"), false);
                } else {
                    // Called for its side effect of syncing the stored IBAN to the account before
                    // the tag is read again for display.
                    isCurrentActivatedFor(stack, player, account);
                    tag = stack.m_41783_();
                    player.m_5661_(Component.m_237110_("minebank.text.bank_card_of_s_d21257", tag.m_128461_(TAG_OWNER_NAME)), false);
                    // When accountNumberFromIban gives a blank string, the account-number line is
                    // left out.
                    String accountNumber = BankAccount.accountNumberFromIban(tag.m_128461_(TAG_IBAN));
                    if (!accountNumber.isBlank()) {
                        player.m_5661_(Component.m_237110_("minebank.text.account_number_s_accf41", accountNumber), false);
                    }
                    player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", tag.m_128461_(TAG_IBAN)), false);
                }
            } else {
                // A player that is not a ServerPlayer gets the owner and IBAN with no version
                // check and no account lookup.
                player.m_5661_(Component.m_237110_("minebank.text.bank_card_of_s_d21257", tag.m_128461_(TAG_OWNER_NAME)), false);
                player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", tag.m_128461_(TAG_IBAN)), false);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_IBAN)) {
            tooltip.add(Component.m_237115_("minebank.text.not_activated_cb6e5a").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // Built from tag data alone, so an outdated card that has not yet been blocked shows no
        // blocked line. The version line appears only when the tag holds a version.
        if (tag.m_128471_(TAG_BLOCKED)) {
            tooltip.add(Component.m_237115_("minebank.text.bank_card_blocked_ab67d6").m_130940_(ChatFormatting.RED));
        }
        tooltip.add(Component.m_237110_("minebank.text.owner_s_2862ac", tag.m_128461_(TAG_OWNER_NAME)).m_130940_(ChatFormatting.GRAY));
        String accountNumber = BankAccount.accountNumberFromIban(tag.m_128461_(TAG_IBAN));
        if (!accountNumber.isBlank()) {
            tooltip.add(Component.m_237110_("minebank.text.account_number_s_accf41", accountNumber).m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237110_("minebank.text.iban_s_811360", tag.m_128461_(TAG_IBAN)).m_130940_(ChatFormatting.DARK_GREEN));
        if (tag.m_128441_(TAG_CARD_VERSION)) {
            tooltip.add(Component.m_237110_("minebank.text.card_version_s_310f97", tag.m_128451_(TAG_CARD_VERSION)).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
