// Stand-in for Minecraft's CommandSourceStack (the game is not available here): who runs a command.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(() -> "A player is required to run this command here");

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** A player's source, with the player's permission level. */
    public CommandSourceStack(ServerPlayer player) {
        this(player.f_8924_, player, player.getPermissionLevel());
    }

    /** The server console's source, with every permission. */
    public CommandSourceStack(MinecraftServer server) {
        this(server, null, 4);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer m_81377_() { return server; }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public boolean m_230897_() { return player != null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    /**
     * The broadcastToOps flag is ignored and a console source gets no message in this stub, unlike
     * Minecraft, which also informs operators when asked and sends to the console.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (player != null) player.m_5661_(message.get(), false);
    }

    public void m_81352_(Component message) {
        if (player != null) player.m_5661_(Component.m_237119_().m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED), false);
    }
}
