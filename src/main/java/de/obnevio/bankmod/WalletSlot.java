/*
 * Restricts a container slot to one kind of item: the bank card when built as the card slot,
 * otherwise stacks whose CashUtil.valueOf equals the slot's cash value.
 */
package de.obnevio.bankmod;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class WalletSlot extends Slot {
    private final int cashValue;
    private final boolean cardSlot;

    public WalletSlot(Container container, int slot, int x, int y, int cashValue, boolean cardSlot) {
        super(container, slot, x, y);
        this.cashValue = cashValue;
        this.cardSlot = cardSlot;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // The card check replaces the value check entirely, so cashValue plays no part in a card
        // slot.
        if (cardSlot) return stack.m_150930_(BankMod.BANK_CARD.get());
        return CashUtil.valueOf(stack) == cashValue;
    }
}
