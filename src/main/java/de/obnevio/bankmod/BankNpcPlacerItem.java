/*
 * An item that, on the server, creates a bank adviser when used on a block and places it at the
 * position from Vec3.m_82539_ for the block beside the clicked face. The NPC gets the context's
 * rotation and the same flags its constructor sets before it is added to the level. The player is
 * notified, and one item is used up unless the player's abilities have f_35937_ set. On the client
 * the use simply returns SUCCESS, and FAIL is returned if the entity could not be created.
 */
package de.obnevio.bankmod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

public class BankNpcPlacerItem extends Item {
    public BankNpcPlacerItem(Properties properties) {
        super(properties);
    }

    /**
     * Rechtsklick auf einen Block spawnt einen Bankberater auf dem Block neben der geklickten Seite.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BankNpcEntity npc = BankMod.BANK_NPC.get().m_20615_(context.m_43725_());
        if (npc == null) {
            return InteractionResult.FAIL;
        }

        Vec3 pos = Vec3.m_82539_(context.m_8083_().m_121945_(context.m_43719_()));
        npc.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, context.m_7074_(), 0.0F);
        npc.m_21557_(true);
        npc.m_20331_(true);
        npc.m_21530_();
        ((ServerLevel) context.m_43725_()).m_47205_(npc);

        if (context.m_43723_() != null) {
            context.m_43723_().m_5661_(Component.m_237113_("Bankberater platziert."), true);
            if (!context.m_43723_().m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.CONSUME;
    }
}
