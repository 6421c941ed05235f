// Stand-in for Minecraft's EntityType (the game is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float height;

    private EntityType(EntityFactory<T> factory, float height) {
        this.factory = factory;
        this.height = height;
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

    /**
     * This builder keeps only the factory and height; category, width and tracking range are
     * dropped, though the game's type keeps all three.
     */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, height);
        }
    }
}
