// Stand-in for Forge's EntityAttributeCreationEvent (Forge is not available here): attributes of each living entity type.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    static {
        ATTRIBUTES.put(Player.TYPE, AttributeSupplier.builder().m_22265_());
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        ATTRIBUTES.put(type, attributes);
    }

    /** The attributes registered for the type, or null. */
    public static AttributeSupplier attributesOf(EntityType<?> type) {
        return ATTRIBUTES.get(type);
    }
}
