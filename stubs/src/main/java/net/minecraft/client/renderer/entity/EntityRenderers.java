// Stand-in for Minecraft's EntityRenderers (the game is not available here): only what the mod calls, and making the renderers for the host.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer provider of each entity type. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    /** register. */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** One renderer for each registered type, each made with a new context, as the client does when it loads its resources. */
    public static Map<EntityType<?>, EntityRenderer<?>> createRenderers() {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : PROVIDERS.entrySet()) {
            renderers.put(entry.getKey(), entry.getValue().create(new EntityRendererProvider.Context()));
        }
        return renderers;
    }
}
