// Stand-in for Minecraft's AbstractContainerMenu (the game is not available here): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int f_38840_;
    private final MenuType<?> type;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;
    /** The client's copy of this menu, which broadcastChanges keeps in step. */
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() { return type; }

    public void setRemote(AbstractContainerMenu remote) { this.remote = remote; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    public Slot getSlot(int index) { return f_38839_.get(index); }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public ItemStack m_142621_() { return carried; }

    public void m_142503_(ItemStack stack) { this.carried = stack; }

    public int m_182425_() { return stateId; }

    /** Sends the slots and the carried stack that changed to the client's copy of the menu. */
    public void m_38946_() {
        boolean changed = false;
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.m_41777_());
                changed = true;
            }
            if (remote != null && i < remote.f_38839_.size() && !ItemStack.matches(now, remote.f_38839_.get(i).m_7993_())) {
                remote.f_38839_.get(i).m_5852_(now.m_41777_());
            }
        }
        if (remote != null && !ItemStack.matches(carried, remote.carried)) remote.carried = carried.m_41777_();
        if (changed) stateId++;
    }

    /**
     * Moves the stack into the slots from start (inclusive) to end (exclusive): first onto stacks
     * of the same item, then into empty slots that take it. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            ItemStack in = slot.m_7993_();
            if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                int room = slot.getMaxStackSize(in) - in.m_41613_();
                int count = Math.min(room, stack.m_41613_());
                if (count > 0) {
                    in.grow(count);
                    stack.m_41774_(count);
                    slot.m_6654_();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                moved = true;
            }
        }
        return moved;
    }

    /**
     * A click on a slot. PICKUP with the left button picks the slot's stack up, puts the carried
     * stack down, adds to a stack of the same item or swaps them; QUICK_MOVE moves the slot's
     * stack through quickMoveStack for as long as that moves anything; SWAP, a hotbar key (button
     * 0-8, 40 the offhand) pressed over the slot, trades the slot's stack for that inventory slot's.
     */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        if (index < 0 || index >= f_38839_.size()) return;
        Slot slot = f_38839_.get(index);
        if (type == ClickType.SWAP) {
            ItemStack key = player.m_150109_().m_8020_(button);
            ItemStack in = slot.m_7993_();
            if ((in.m_41619_() || slot.m_8010_(player)) && (key.m_41619_() || slot.m_5857_(key))) {
                player.m_150109_().m_6836_(button, in);
                slot.m_5852_(key);
            }
            return;
        }
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, index);
            while (!moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, index);
            }
            return;
        }
        ItemStack in = slot.m_7993_();
        if (carried.m_41619_()) {
            if (!in.m_41619_() && slot.m_8010_(player)) {
                carried = slot.remove(in.m_41613_());
                slot.m_6654_();
            }
        } else if (slot.m_5857_(carried) && slot.m_8010_(player)) {
            if (in.m_41619_()) {
                slot.m_5852_(carried.m_41620_(Math.min(carried.m_41613_(), slot.getMaxStackSize(carried))));
            } else if (ItemStack.m_150942_(in, carried)) {
                int count = Math.min(carried.m_41613_(), slot.getMaxStackSize(in) - in.m_41613_());
                in.grow(count);
                carried.m_41774_(count);
                slot.m_6654_();
            } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                ItemStack old = in;
                slot.m_5852_(carried);
                carried = old;
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    /** Called when the menu closes: a carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }
}
