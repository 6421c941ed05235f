// Stand-in for Minecraft's Villager (the game is not available here): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_35503_() {
        return AttributeSupplier.builder().add("generic.movement_speed", 0.5D).add("generic.follow_range", 48.0D).add("generic.max_health", 20.0D);
    }

    /** Whether the villager shows its trade progress. */
    public boolean m_35306_() {
        return true;
    }

    /** Trading belongs to villager AI, which the stand-in leaves out. */
    public void m_7189_(Player player) {
    }
}
