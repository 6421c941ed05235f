// Stand-in for Minecraft's Block (the game is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** A box given in pixels (0 to 16 a block). */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return f_49792_;
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    public String getDescriptionId() {
        var key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath();
    }

    /** The block item that places this block, or air. */
    @Override
    public Item m_5456_() {
        // Scans every registered item on each call, where Minecraft reads a map from block to item
        // filled as block items register.
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof net.minecraft.world.item.BlockItem blockItem && blockItem.getBlock() == this) return item;
        }
        return net.minecraft.world.item.Items.AIR;
    }

    @Override
    public String toString() {
        var key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? "Block{" + getClass().getSimpleName() + "}" : "Block{" + key + "}";
    }
}
