// Stand-in for Minecraft's EntityRendererProvider (the game is not available here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type when the client loads its resources. */
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with; there are no models or textures to hand over here. */
    class Context {
        public Context() {
        }
    }
}
