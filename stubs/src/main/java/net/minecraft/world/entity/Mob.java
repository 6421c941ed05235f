// Stand-in for Minecraft's Mob (the game is not available here): what the mod's villager calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final Navigation navigation = new Navigation();
    private final LookControl lookControl = new LookControl();
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { this.persistenceRequired = true; }
    /** Targets belong to mob AI, which the stand-in leaves out. */
    public void m_6710_(LivingEntity target) { }
    public Navigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }

    public boolean m_6785_(double distanceToClosestPlayer) { return !persistenceRequired; }
    public int m_8085_() { return 40; }
    public int m_8132_() { return 10; }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // The game checks leads and spawn eggs before reaching this handler; here it goes straight
        // to it.
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Without AI the mob stands; with AI its navigation steps it toward its goal. */
    @Override
    public void m_8107_() {
        if (!noAi) navigation.tick();
        super.m_8107_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    /** Walks the mob straight toward its goal, one step a tick. */
    public class Navigation {
        private double targetX;
        private double targetY;
        private double targetZ;
        private double speed;
        private boolean moving;

        /**
         * This always returns true and walks straight, while the game's navigation returns false
         * when it finds no path and steers around blocks.
         */
        public boolean m_26519_(double x, double y, double z, double speed) {
            this.targetX = x;
            this.targetY = y;
            this.targetZ = z;
            this.speed = speed;
            this.moving = true;
            return true;
        }

        public boolean m_26571_() { return !moving; }

        public void m_26573_() { moving = false; }

        void tick() {
            if (!moving) return;
            double dx = targetX - m_20185_(), dy = targetY - m_20186_(), dz = targetZ - m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double step = Math.min(distance, speed * 0.5D);
            if (distance <= 1.0E-4D) {
                moving = false;
                m_20334_(0.0D, 0.0D, 0.0D);
                return;
            }
            m_20334_(dx / distance * step, dy / distance * step, dz / distance * step);
        }
    }

    /** Remembers where the mob wants to look. */
    public class LookControl {
        private double wantedX;
        private double wantedY;
        private double wantedZ;

        /**
         * This only stores the point, while the game's look control turns the head toward it each
         * tick.
         */
        public void m_24946_(double x, double y, double z) {
            this.wantedX = x;
            this.wantedY = y;
            this.wantedZ = z;
        }
    }
}
