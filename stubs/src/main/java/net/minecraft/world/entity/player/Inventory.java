// Stand-in for Minecraft's Inventory (the game is not available here): 36 main slots, armour, offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(f_35977_);
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public boolean m_7983_() {
        return compartments.stream().allMatch(list -> list.stream().allMatch(ItemStack::m_41619_));
    }

    private NonNullList<ItemStack> listFor(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : ContainerHelper.m_18969_(list, indexIn(slot), amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : ContainerHelper.m_18966_(list, indexIn(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    /** The inventory is read where it lies, so a change needs no bookkeeping. */
    @Override
    public void m_6596_() {
    }

    /**
     * Only the owning player counts here, while Minecraft's Inventory accepts any player within
     * eight blocks as long as the owner is not removed.
     */
    @Override
    public boolean m_6542_(Player player) {
        return player == f_35978_;
    }

    @Override
    public void m_6211_() {
        compartments.forEach(NonNullList::clear);
    }

    /**
     * Fills stacks of the same item first (the selected slot, the offhand, then the main slots in
     * order), then empty main slots. True when the whole stack went in; what did not fit stays in
     * the stack.
     */
    public boolean m_36054_(ItemStack stack) {
        // Minecraft's add also reports success for a player in creative mode, zeroing whatever did
        // not fit; here such a leftover stays in the stack and false is returned.
        if (stack.m_41619_()) return false;
        mergeInto(f_35974_.get(f_35977_), stack);
        mergeInto(f_35976_.get(0), stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) mergeInto(f_35974_.get(i), stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack placed = stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_()));
                f_35974_.set(i, placed);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    private static void mergeInto(ItemStack target, ItemStack stack) {
        if (target.m_41619_() || stack.m_41619_() || !ItemStack.m_150942_(target, stack)) return;
        int moved = Math.min(stack.m_41613_(), target.m_41741_() - target.m_41613_());
        if (moved > 0) {
            target.grow(moved);
            stack.m_41774_(moved);
        }
    }

    /** Every stack's inventory tick, as the game runs it for a carried item each tick. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).inventoryTick(f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
            }
        }
    }

    public ListTag save(ListTag out) {
        // Slots are written as an int from 0 to 40 in this stub's order, while Minecraft writes a
        // byte with main slots 0 to 35, armour 100 to 103 and the offhand at 150.
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (stack.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Slot", slot);
            out.add(stack.m_41739_(entry));
        }
        return out;
    }

    public void load(ListTag in) {
        m_6211_();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag entry = in.m_128728_(i);
            m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
        }
    }
}
