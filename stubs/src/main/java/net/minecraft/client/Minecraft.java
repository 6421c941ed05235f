// Stand-in for Minecraft's Minecraft client (the game is not available here): one client per player in
// this single-player process; getInstance() answers with the acting player's.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Map<UUID, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft current;

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private final User user;
    private final ServerPlayer serverPlayer;

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.user = new User(serverPlayer.m_36316_().getName());
        this.f_91074_ = new LocalPlayer(this, new Level(true, serverPlayer.m_9236_().m_46472_()), serverPlayer);
        serverPlayer.f_8906_.setClient(f_91074_);
    }

    public static Minecraft m_91087_() {
        return current;
    }

    /** The player's client, made when it is first asked for (when the player joins). */
    public static Minecraft of(ServerPlayer player) {
        Minecraft client = CLIENTS.get(player.m_20148_());
        if (client == null || client.serverPlayer != player) {
            client = new Minecraft(player);
            CLIENTS.put(player.m_20148_(), client);
        }
        return client;
    }

    /** Makes the player's client the one that acts. */
    public static void setCurrent(ServerPlayer player) {
        current = of(player);
    }

    /** Runs the work as the player's client, as a packet to that client would. */
    public static void runAs(ServerPlayer player, Runnable work) {
        Minecraft before = current;
        current = of(player);
        try {
            work.run();
        } finally {
            current = before;
        }
    }

    public static void forgetAll() {
        CLIENTS.clear();
        current = null;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public User m_91094_() {
        return user;
    }

    public void setScreen(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, 960, 540);
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        if (f_91080_ != null) f_91080_.tick();
    }
}
