// Stand-in for Minecraft's Level (the game is not available here): block states by position, air elsewhere.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.DataPack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<Player> players = new ArrayList<>();
    protected long dayTime;

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    /** Sets the state; the old block hears of its removal through onRemove. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored and the new block gets no onPlace call or neighbour updates,
        // unlike Minecraft, where the flags choose the updates sent.
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos.m_7949_(), state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        return true;
    }

    /**
     * Fixed at 320 here, where Minecraft takes the top from the dimension type.
     */
    public int m_151558_() { return 320; }

    public boolean m_46805_(BlockPos pos) { return true; }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    /** Turns the block to air, dropping what its loot table gives where asked. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) {
            for (ItemStack item : DataPack.blockDrops(state)) {
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, item));
            }
        }
        // Always air here, where Minecraft leaves the block's fluid state in its place.
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    public long m_46468_() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public Player m_46003_(UUID id) {
        for (Player player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    public List<Entity> getEntities() { return entities; }

    public Map<BlockPos, BlockState> getBlocks() { return blocks; }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (entity instanceof Player player) players.add(player);
        else entities.add(entity);
        return true;
    }

    public MinecraftServer m_7654_() { return null; }
}
