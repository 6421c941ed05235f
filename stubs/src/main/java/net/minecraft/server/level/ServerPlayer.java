// Stand-in for Minecraft's ServerPlayer (the game is not available here): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final List<Component> messages = new ArrayList<>();
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile, null);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    /**
     * This checks a stored number, while the game asks the server for the profile's op level.
     */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // The game sends this to the client; here it is recorded and passed to the server's
        // onChat.
        messages.add(message);
        f_8924_.onChat(this, message);
    }

    /** Every message the player was shown. */
    public List<Component> getMessages() { return messages; }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** Closes the open menu; the player is back in the inventory. */
    public void closeContainer() {
        if (f_36096_ != f_36095_) {
            f_36096_.removed(this);
            f_36096_ = f_36095_;
        }
    }
}
