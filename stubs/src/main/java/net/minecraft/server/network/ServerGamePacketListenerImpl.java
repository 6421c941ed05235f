// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game is not available here): a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.entity.player.Player;

public class ServerGamePacketListenerImpl {
    /** The player's client-side player, in this one-process game. */
    private Player client;

    public void setClient(Player client) {
        this.client = client;
    }

    public void m_9829_(ClientboundContainerSetSlotPacket packet) {
        if (client != null) packet.handle(client);
    }
}
