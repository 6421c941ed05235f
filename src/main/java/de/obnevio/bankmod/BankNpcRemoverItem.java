/*
 * An item that, when used on a living entity, removes it only if it is a bank adviser, calling
 * m_146870_ and showing a message on the side where f_46443_ is false. Any other target returns
 * PASS, so other handling can proceed.
 */
package de.obnevio.bankmod;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class BankNpcRemoverItem extends Item {
    public BankNpcRemoverItem(Properties properties) {
        super(properties);
    }

    /**
     * Rechtsklick auf einen Berater entfernt ihn.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (target instanceof BankNpcEntity npc) {
            if (!player.m_9236_().f_46443_) {
                npc.m_146870_();
                player.m_5661_(Component.m_237113_("Bankberater entfernt."), true);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }
}
