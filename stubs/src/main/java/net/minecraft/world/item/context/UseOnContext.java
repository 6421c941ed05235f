// Stand-in for Minecraft's UseOnContext (the game is not available here): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;

    /**
     * Public here, taking the level and held stack directly; in Minecraft this form is protected,
     * and the public one reads both from the player and hand.
     */
    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected UseOnContext(UseOnContext other) {
        this(other.level, other.player, other.hand, other.stack, other.hit);
    }

    public Level m_43725_() { return level; }
    public Player m_43723_() { return player; }
    public ItemStack m_43722_() { return stack; }
    public BlockPos m_8083_() { return hit.getBlockPos(); }
    public Direction m_43719_() { return hit.getDirection(); }

    /** The direction the player looks in, flattened. */
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.getDirection(); }

    public float m_7074_() { return player == null ? 0.0F : player.m_146908_(); }
}
