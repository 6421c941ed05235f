// Stand-in for Minecraft's VillagerRenderer (the game is not available here): only what the mod calls; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends EntityRenderer<Villager> {
    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
