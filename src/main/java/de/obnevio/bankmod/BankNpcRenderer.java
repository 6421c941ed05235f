package de.obnevio.bankmod;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;

/**
 * Renderer for the bank advisor, registered in BankClient: the advisor is a villager and is drawn
 * as one.
 */
public class BankNpcRenderer extends VillagerRenderer {
    public BankNpcRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
