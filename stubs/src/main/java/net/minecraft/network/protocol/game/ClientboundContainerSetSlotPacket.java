// Stand-in for Minecraft's ClientboundContainerSetSlotPacket (the game is not available here): one slot sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket {
    private final int containerId;
    private final int slot;
    private final ItemStack item;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.slot = slot;
        this.item = item.m_41777_();
    }

    /**
     * The client's side: -1 sets the carried stack, -2 an inventory slot, any other id a slot of
     * the open menu with that id. A slot that already holds the same is left alone.
     */
    public void handle(Player client) {
        AbstractContainerMenu menu = client.f_36096_;
        if (containerId == -1) {
            if (!ItemStack.matches(menu.m_142621_(), item)) menu.m_142503_(item);
        } else if (containerId == -2) {
            if (!ItemStack.matches(client.m_150109_().m_8020_(slot), item)) client.m_150109_().m_6836_(slot, item);
        } else if (containerId == menu.f_38840_ && slot >= 0 && slot < menu.f_38839_.size()) {
            if (!ItemStack.matches(menu.getSlot(slot).m_7993_(), item)) menu.getSlot(slot).m_5852_(item);
        }
    }
}
