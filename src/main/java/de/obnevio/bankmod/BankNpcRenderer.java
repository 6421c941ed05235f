package de.obnevio.bankmod;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Plain renderer for the bank advisor, registered in BankClient: it draws the advisor with the
 * villager texture.
 */
public class BankNpcRenderer extends EntityRenderer<BankNpcEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/villager/villager.png");

    public BankNpcRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BankNpcEntity entity) {
        return TEXTURE;
    }
}
