// Stand-in for Minecraft's LivingEntity (the game is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // As in the game, a living entity type without registered attributes cannot be made.
        if (EntityAttributeCreationEvent.attributesOf(type) == null) throw new IllegalStateException("No attributes registered for " + type);
    }

    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        m_8107_();
    }

    /** The living entity's own movement step: it moves by its motion. */
    public void m_8107_() {
        setPos(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
    }

    protected SoundEvent m_7515_() { return null; }

    protected SoundEvent m_7975_(DamageSource source) { return null; }

    protected SoundEvent m_5592_() { return null; }
}
