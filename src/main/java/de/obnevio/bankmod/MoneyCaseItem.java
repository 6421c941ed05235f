/*
 * Stores a cash bundle in the money case stack's tag under "Cash" and lets a player work with it
 * on the server. Sneak-using packs every piece of cash from the inventory into the case, but only
 * when the whole amount fits under CAPACITY. Plain use prints the contents and the capacity to
 * chat. getCash reads the bundle and setCash writes it back, so a change to the bundle is kept
 * only once setCash is called, as the packing branch does. The tooltip shows the same total and
 * the capacity.
 */
package de.obnevio.bankmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class MoneyCaseItem extends Item {
    /**
     * Capacity is in cents, since every total here goes through MoneyUtil.format: 50,000,000 cents
     * shows as 500000,00 EUR.
     */
    public static final long CAPACITY = 50_000_000L;

    private static final String TAG_CASH = "Cash";

    public MoneyCaseItem(Properties properties) {
        super(properties);
    }

    public static CashBundle getCash(ItemStack stack) {
        // The tag is created if the stack has none, so even reading leaves a tag on the stack; a
        // missing Cash entry reads as an empty compound.
        CompoundTag tag = stack.m_41784_();
        return CashBundle.load(tag.m_128469_(TAG_CASH));
    }

    public static void setCash(ItemStack stack, CashBundle cash) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_(TAG_CASH, cash.save());
    }

    public static long freeCapacity(ItemStack stack) {
        // Clamped at zero in case the stored total exceeds capacity; with 49,000,000 cents stored,
        // 1,000,000 are free.
        return Math.max(0, CAPACITY - getCash(stack).totalValue());
    }

    // Prefers the held money case, then searches the whole inventory.
    public static ItemStack find(Player player) {
        if (player.m_21205_().m_150930_(BankMod.MONEY_CASE.get())) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_150930_(BankMod.MONEY_CASE.get())) {
            return player.m_21206_();
        }
        // Both hands are checked first. Otherwise the lowest-indexed inventory slot holding a case
        // wins, and the empty stack rather than null signals that none was found.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(BankMod.MONEY_CASE.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server changes the case or sends messages; the client just returns the
        // side-dependent result below.
        if (!level.f_46443_) {
            if (player.m_6144_()) {
                // The full inventory total is checked against free capacity before anything is
                // removed, so packing is all or nothing: with 100 cents free and 150 carried,
                // nothing moves.
                CashBundle inventoryCash = CashUtil.countPlayerCash(player);
                if (inventoryCash.isEmpty()) {
                    player.m_5661_(
                            Component.m_237115_("minebank.text.you_have_no_cash_to_pack_89f6df"),
                            false);
                } else if (inventoryCash.totalValue() > freeCapacity(stack)) {
                    player.m_5661_(
                            Component.m_237115_("minebank.text.the_money_case_has_insufficient_free_capacity_3a4302"),
                            false);
                } else {
                    CashBundle caseCash = getCash(stack);
                    // All cash is taken from the player and merged into the case bundle, then
                    // setCash stores the result; the message shows the new case total.
                    caseCash.add(CashUtil.removeAllPlayerCashAsBundle(player));
                    setCash(stack, caseCash);
                    player.m_5661_(
                            Component.m_237110_("minebank.text.cash_placed_in_the_money_case_contents_s_8b1b57",
                                    MoneyUtil.format(caseCash.totalValue())),
                            false);
                }
            } else {
                CashBundle cash = getCash(stack);
                player.m_5661_(
                        Component.m_237110_("minebank.text.money_case_s_s_68f879",
                                MoneyUtil.format(cash.totalValue()),
                                MoneyUtil.format(CAPACITY)),
                        false);
                player.m_5661_(
                        Component.m_237110_("minebank.text.contents_s_60ab67",
                                cash.summaryComponent()),
                        false);
            }
        }
        // Success on the client and consume on the server, returning the same held stack.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Reads the bundle from the tag on every call and shows only the total, while the chat
        // view also lists the contents summary.
        CashBundle cash = getCash(stack);
        tooltip.add(Component.m_237110_("minebank.text.contents_s_60ab67",
                        MoneyUtil.format(cash.totalValue()))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("minebank.text.capacity_s_084f17",
                        MoneyUtil.format(CAPACITY))
                .m_130940_(ChatFormatting.GRAY));
    }
}
