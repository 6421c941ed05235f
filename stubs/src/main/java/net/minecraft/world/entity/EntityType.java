// Stand-in for Minecraft's EntityType (the game is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final int trackingRange;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int trackingRange) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
    }

    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public float getHeight() { return height; }

    public String getDescriptionId() {
        var key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath();
    }

    @Override
    public String toString() {
        var key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "unregistered" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, trackingRange);
        }
    }
}
