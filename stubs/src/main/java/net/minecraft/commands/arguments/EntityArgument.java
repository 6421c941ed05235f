// Stand-in for Minecraft's EntityArgument (the game is not available here): an online player by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.PlayerName> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(() -> "No player was found");
    private static final SimpleCommandExceptionType NO_NAME = new SimpleCommandExceptionType(() -> "Expected a player name");

    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public PlayerName parse(StringReader reader) throws CommandSyntaxException {
        // Only a plain unquoted name is read in this stub, unlike Minecraft, which also accepts
        // selectors such as @p or @s and UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw NO_NAME.createWithContext(reader);
        return new PlayerName(name);
    }

    /** The online player the argument names. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String argument) throws CommandSyntaxException {
        String name = context.getArgument(argument, PlayerName.class).name();
        ServerPlayer player = context.getSource().m_81377_().getPlayerByName(name);
        if (player == null) throw NO_PLAYER.create();
        return player;
    }

    /** A parsed player name, looked up when the command runs. */
    public record PlayerName(String name) {
    }
}
