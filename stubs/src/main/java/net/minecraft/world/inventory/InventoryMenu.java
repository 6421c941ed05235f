// Stand-in for Minecraft's InventoryMenu (the game is not available here): the player's own inventory screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            m_38897_(new Slot(inventory, slot, 0, 0));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
