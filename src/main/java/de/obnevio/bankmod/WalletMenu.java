/*
 * Builds the wallet menu, adding the wallet's slots first, then 27 main player-inventory slots,
 * then 9 hotbar slots, and the index constants split m_7648_'s routing into those ranges, so they
 * must match that adding order. lockedPlayerSlot is set once in the constructor and read by
 * PlayerInventorySlot and m_150399_ to keep the inventory slot holding the open wallet fixed while
 * the menu is open.
 */
package de.obnevio.bankmod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class WalletMenu extends AbstractContainerMenu {
    private static final int WALLET_SLOT_COUNT = WalletContainer.SLOT_COUNT;
    private static final int PLAYER_INV_START = WALLET_SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int HOTBAR_START = PLAYER_INV_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private final WalletContainer walletContainer;
    private final int lockedPlayerSlot;

    public WalletMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first value read picks the inventory slot
        // whose stack becomes the wallet and the second becomes lockedPlayerSlot; the sender must
        // write them in that order.
        this(id, inventory, inventory.m_8020_(buf.m_130242_()), buf.m_130242_());
    }

    public WalletMenu(int id, Inventory inventory, ItemStack wallet, int lockedPlayerSlot) {
        super(BankMod.WALLET_MENU.get(), id);
        this.walletContainer = new WalletContainer(wallet);
        this.lockedPlayerSlot = lockedPlayerSlot;

        addWalletSlots();
        addPlayerSlots(inventory);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        copy = stack.m_41777_();
        if (index < WALLET_SLOT_COUNT) {
            if (!m_38903_(stack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.f_41583_;
        } else {
            // A player stack goes only to the one wallet slot that matches it; stacks matching
            // none fall through and move between the main rows and the hotbar instead.
            int walletSlot = walletSlotFor(stack);
            if (walletSlot >= 0) {
                if (!m_38903_(stack, walletSlot, walletSlot + 1, false)) return ItemStack.f_41583_;
            } else if (index < PLAYER_INV_END) {
                if (!m_38903_(stack, HOTBAR_START, HOTBAR_END, false)) return ItemStack.f_41583_;
            } else if (!m_38903_(stack, PLAYER_INV_START, PLAYER_INV_END, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    /**
     * A hotbar key naming the open wallet's slot would move the wallet past the slot lock below,
     * so that swap is ignored like a click on the locked slot.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.SWAP && button == lockedPlayerSlot) return;
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_6875_(Player player) {
        return walletContainer.m_6542_(player);
    }

    private void addWalletSlots() {
        for (int slot = 0; slot < CashBundle.VALUES.length; slot++) {
            // Five slots per row: for slot 7, x = 44 + 2 * 18 = 80 and y = 20 + 1 * 18 = 38.
            int x = 44 + (slot % 5) * 18;
            int y = 20 + (slot / 5) * 18;
            m_38897_(new WalletSlot(walletContainer, slot, x, y, CashBundle.VALUES[slot], false));
        }
        // The card slot takes index CARD_SLOT with cash value 0, which WalletSlot ignores when its
        // card flag is true.
        m_38897_(new WalletSlot(walletContainer, WalletContainer.CARD_SLOT, 152, 38, 0, true));
    }

    private void addPlayerSlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main rows use inventory indices 9 to 35, so row 1, col 2 maps to 2 + 9 + 9 = 20,
                // drawn at x 44, y 109.
                int invSlot = col + row * 9 + 9;
                m_38897_(new PlayerInventorySlot(inventory, invSlot, 8 + col * 18, 91 + row * 18));
            }
        }
        for (int hotbar = 0; hotbar < 9; hotbar++) {
            m_38897_(new PlayerInventorySlot(inventory, hotbar, 8 + hotbar * 18, 149));
        }
    }

    private int walletSlotFor(ItemStack stack) {
        if (stack.m_150930_(BankMod.BANK_CARD.get())) return WalletContainer.CARD_SLOT;
        // If several VALUES entries equal the stack's value the first index wins, and a stack
        // matching none yields -1, which m_7648_ treats as having no wallet target.
        int value = CashUtil.valueOf(stack);
        for (int slot = 0; slot < CashBundle.VALUES.length; slot++) {
            if (CashBundle.VALUES[slot] == value) return slot;
        }
        return -1;
    }

    // Keeps the slot holding the open wallet from being touched
    private class PlayerInventorySlot extends Slot {
        PlayerInventorySlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean m_8010_(Player player) {
            // getSlotIndex is the inventory index rather than the menu index, so lockedPlayerSlot
            // must use inventory numbering: 0 to 8 for the hotbar, 9 to 35 for the main rows.
            return getSlotIndex() != lockedPlayerSlot && super.m_8010_(player);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return getSlotIndex() != lockedPlayerSlot && super.m_5857_(stack);
        }
    }
}
