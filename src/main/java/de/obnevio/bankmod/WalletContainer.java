/*
 * Exposes the slots of a wallet item as a container whose contents are kept in that item's own tag
 * data. The constructor fills the slot list from the tag under "Items". Each change routes through
 * m_6596_, which rewrites that whole list from the slots. The loading flag keeps a save from
 * running while a load is in progress.
 */
package de.obnevio.bankmod;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WalletContainer implements Container
{
    /**
     * There is one slot per CashBundle.VALUES entry plus one extra slot; with six values that
     * gives seven slots, and CARD_SLOT, index six, is that extra last slot.
     */
    public static final int SLOT_COUNT = CashBundle.VALUES.length + 1;
    public static final int CARD_SLOT = CashBundle.VALUES.length;
    private static final String TAG_ITEMS = "Items";

    private final ItemStack wallet;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    /**
     * True only inside load, so m_6596_ does not write the list back while it is being refilled.
     */
    private boolean loading;

    public WalletContainer(ItemStack wallet)
    {
        this.wallet = wallet;
        this.load();
    }

    @Override
    public int m_6643_()
    {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_()
    {
        for (ItemStack stack : this.items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot)
    {
        return this.items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount)
    {
        ItemStack stack = ContainerHelper.m_18969_(this.items, slot, amount);
        if (!stack.m_41619_()) this.m_6596_();
        return stack;
    }

    @Override
    public ItemStack m_8016_(int slot)
    {
        ItemStack stack = ContainerHelper.m_18966_(this.items, slot);
        if (!stack.m_41619_()) this.m_6596_();
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack)
    {
        this.items.set(slot, stack);
        // The trim runs after set on the same stack object, so the stored entry is also capped at
        // m_6893_.
        if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_()) {
            stack.m_41764_(this.m_6893_());
        }
        this.m_6596_();
    }

    @Override
    public void m_6596_()
    {
        if (!this.loading) this.save();
    }

    @Override
    public boolean m_6542_(Player player)
    {
        return !this.wallet.m_41619_() && this.wallet.m_150930_(BankMod.WALLET.get());
    }

    @Override
    public void m_6211_()
    {
        this.clearItems();
        this.m_6596_();
    }

    private void load()
    {
        this.loading = true;
        // Cleared first so that slots absent from the tag stay at f_41583_ instead of keeping old
        // stacks.
        this.clearItems();
        CompoundTag tag = this.wallet.m_41783_();
        // 9 = NBT-Typ-ID einer ListTag
        if (tag != null && tag.m_128425_(TAG_ITEMS, 9)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
        this.loading = false;
    }

    private void save()
    {
        CompoundTag tag = this.wallet.m_41784_();
        ListTag saved = new ListTag();
        for (int i = 0; i < this.items.size(); i++) {
            ItemStack stack = this.items.get(i);
            // Only stacks that fail m_41619_ are written, each tagged with its slot index so that
            // load can put it back in place.
            if (stack.m_41619_()) continue;
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128344_("Slot", (byte) i);
            stack.m_41739_(slotTag);
            saved.add(slotTag);
        }
        // Replaces the previous list entirely, so stacks taken out of slots also disappear from
        // the tag.
        tag.m_128365_(TAG_ITEMS, saved);
    }

    private void clearItems()
    {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.f_41583_);
        }
    }
}
