// Stand-in for Minecraft's MinecraftServer (the game is not available here): one overworld on a world folder,
// its players, commands, ticks, saving and stopping, as the game's integrated server does them.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    private final File worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private BiConsumer<ServerPlayer, Component> chatListener = (player, message) -> { };
    private boolean running;

    public MinecraftServer(File worldFolder) {
        this.worldFolder = worldFolder;
    }

    public void setChatListener(BiConsumer<ServerPlayer, Component> listener) { this.chatListener = listener; }

    public void onChat(ServerPlayer player, Component message) { chatListener.accept(player, message); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }

    public boolean isRunning() { return running; }

    /** Queues work for the server thread; it runs at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Loads the world, registers the commands, loads its chunks and tells the mods the server runs. */
    public void start() {
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_, new File(worldFolder, "data"));
        levels.put(Level.f_46428_, overworld);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        CompoundTag world = read(new File(worldFolder, "level.dat"));
        List<ChunkPos> chunks = new ArrayList<>();
        if (world != null) {
            overworld.setDayTime(world.m_128454_("DayTime"));
            ListTag blocks = world.m_128437_("Blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag entry = blocks.m_128728_(i);
                BlockState state = readState(entry);
                BlockPos pos = BlockPos.m_122022_(entry.m_128454_("Pos"));
                if (state != null) {
                    overworld.getBlocks().put(pos, state);
                    if (!chunks.contains(new ChunkPos(pos))) chunks.add(new ChunkPos(pos));
                }
            }
            ListTag entities = world.m_128437_("Entities", 10);
            for (int i = 0; i < entities.size(); i++) {
                CompoundTag entry = entities.m_128728_(i);
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entry.m_128461_("id")));
                Entity entity = type == null ? null : type.m_20615_(overworld);
                if (entity != null) {
                    entity.load(entry);
                    overworld.getEntities().add(entity);
                    if (!chunks.contains(new ChunkPos(entity.m_20183_()))) chunks.add(new ChunkPos(entity.m_20183_()));
                }
            }
        }
        running = true;
        chunks.forEach(overworld::loadChunk);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        runPendingTasks();
    }

    /** A player joins: the saved one where there is one, else a new one at the spawn. */
    public ServerPlayer join(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer online = players.get(id);
        if (online != null) return online;
        ServerLevel level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name), permissionLevel);
        // New players are placed at a fixed 0.5, 64, 0.5 here, not at the level's spawn point as
        // in Minecraft.
        player.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        CompoundTag saved = read(playerFile(id));
        if (saved != null) {
            player.m_7678_(saved.m_128459_("X"), saved.m_128459_("Y"), saved.m_128459_("Z"), (float) saved.m_128459_("YRot"), 0.0F);
            player.m_150109_().load(saved.m_128437_("Inventory", 10));
            player.m_150109_().f_35977_ = saved.m_128451_("SelectedItemSlot");
            // The permission level is stored in the player file and never drops below the saved
            // value; Minecraft takes it from the server's operator list instead.
            player.setPermissionLevel(Math.max(permissionLevel, saved.m_128451_("PermissionLevel")));
        }
        players.put(id, player);
        level.addFreshEntity(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players.values()); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players.values()) {
            if (player.m_36316_().getName().equals(name)) return player;
        }
        return null;
    }

    /** Runs a chat command typed by the player; a failure is told to the player. */
    public void runCommand(ServerPlayer player, String command) {
        try {
            commands.execute(command.startsWith("/") ? command.substring(1) : command, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            // A syntax error reaches the player as plain uncoloured text without the command
            // context Minecraft adds, and any other exception from a command propagates instead of
            // being reported as a failed command.
            player.m_5661_(Component.m_237113_(e.getMessage()), false);
        }
    }

    /** One game tick: the START phase, queued work, the level and its entities and players, the END phase. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        runPendingTasks();
        levels.values().forEach(ServerLevel::tick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Writes the blocks, entities, players and every dirty saved data to the world folder. */
    public void save() {
        ServerLevel overworld = m_129783_();
        CompoundTag world = new CompoundTag();
        world.m_128356_("DayTime", overworld.m_46468_());
        ListTag blocks = new ListTag();
        overworld.getBlocks().forEach((pos, state) -> blocks.add(writeState(pos, state)));
        world.m_128365_("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : overworld.getEntities()) {
            if (!entity.isRemoved() && ForgeRegistries.ENTITY_TYPES.getKey(entity.getType()) != null) entities.add(entity.saveWithId());
        }
        world.m_128365_("Entities", entities);
        // Blocks and entities are kept in level.dat rather than in Minecraft's region and entity
        // files, so a world saved by the game loads here without them.
        write(world, new File(worldFolder, "level.dat"));
        players.values().forEach(this::savePlayer);
        levels.values().forEach(level -> level.m_8895_().save());
    }

    private void savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", player.m_36316_().getName());
        tag.m_128347_("X", player.m_20185_());
        tag.m_128347_("Y", player.m_20186_());
        tag.m_128347_("Z", player.m_20189_());
        tag.m_128347_("YRot", player.m_146908_());
        tag.m_128365_("Inventory", player.m_150109_().save(new ListTag()));
        tag.m_128405_("SelectedItemSlot", player.m_150109_().f_35977_);
        tag.m_128405_("PermissionLevel", player.getPermissionLevel());
        write(tag, playerFile(player.m_20148_()));
    }

    /** Saves, then stops: the players leave and the mods hear that the server stopped. */
    public void stop() {
        players.values().forEach(ServerPlayer::closeContainer);
        save();
        running = false;
        players.clear();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    private File playerFile(UUID id) {
        return new File(new File(worldFolder, "playerdata"), id + ".dat");
    }

    private static CompoundTag writeState(BlockPos pos, BlockState state) {
        CompoundTag entry = new CompoundTag();
        entry.m_128356_("Pos", pos.m_121878_());
        entry.m_128359_("Block", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach((property, value) -> properties.m_128359_(property.getName(), name(property, value)));
        entry.m_128365_("Properties", properties);
        return entry;
    }

    private static BlockState readState(CompoundTag entry) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entry.m_128461_("Block")));
        if (block == null) return null;
        BlockState state = block.m_49966_();
        CompoundTag properties = entry.m_128469_("Properties");
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            state = with(state, property, properties.m_128461_(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        T value = property.getValue(text);
        return value == null ? state : state.m_61124_(property, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }

    private static CompoundTag read(File file) {
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(CompoundTag tag, File file) {
        try {
            NbtIo.write(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
