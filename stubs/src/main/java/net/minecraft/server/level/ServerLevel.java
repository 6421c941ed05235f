// Stand-in for Minecraft's ServerLevel (the game is not available here): the server's level, its chunks and saved data.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> loadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public boolean m_47205_(Entity entity) { return addFreshEntity(entity); }

    @Override
    public boolean addFreshEntity(Entity entity) {
        loadChunk(new ChunkPos(entity.m_20183_()));
        return super.addFreshEntity(entity);
    }

    @Override
    public boolean m_46805_(BlockPos pos) { return loadedChunks.contains(new ChunkPos(pos)); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        loadChunk(new ChunkPos(pos));
        return super.m_7731_(pos, state, flags);
    }

    /** Loads the chunk if it is not loaded yet, and tells the mods. */
    public void loadChunk(ChunkPos pos) {
        // Chunks here load only when an entity or block is placed in them and never unload, while
        // the game loads them around players and unloads unused ones.
        if (loadedChunks.add(pos)) {
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, new ChunkAccess(pos)));
        }
    }

    public void tick() {
        // The game's level tick also runs block ticks, weather and chunk work.
        dayTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.m_8119_();
        }
        entities.removeIf(Entity::isRemoved);
        for (Player player : List.copyOf(players)) player.m_8119_();
    }
}
