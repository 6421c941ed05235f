// Stand-in for Minecraft's LocalPlayer (the game is not available here): the client's copy of a player,
// seeing the same inventory as the server's.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, Level level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_(), serverPlayer.m_150109_());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** A message shown on this client is what the player sees, so it goes with the server's messages. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        serverPlayer.m_5661_(message, actionBar);
    }

    /** Closes the open menu here and on the server, and the screen. */
    public void closeContainer() {
        serverPlayer.closeContainer();
        f_36096_ = f_36095_;
        minecraft.setScreen(null);
    }
}
