// Stand-in for Minecraft's BlockPlaceContext (the game is not available here): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        BlockPos hitPos = context.m_8083_();
        // A replaceable block is replaced; otherwise the block goes next to the clicked face.
        this.placePos = m_43725_().m_8055_(hitPos).m_60629_(this) ? hitPos : hitPos.m_121945_(context.m_43719_());
    }

    @Override
    public BlockPos m_8083_() { return placePos; }

    public boolean canPlace() { return m_43725_().m_8055_(placePos).m_60629_(this); }
}
