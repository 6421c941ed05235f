/*
 * Rewrites a card's literal display name when it equals one of the fixed older strings, replacing
 * it with a component built from a minebank.text key, with the owner or company name from the tag
 * passed in for the name form.
 */
package de.obnevio.bankmod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.world.item.ItemStack;

final class LegacyCardNames {

    private LegacyCardNames() {
    }

    static void migrate(ItemStack stack, boolean business) {
        if (!stack.m_41788_() || stack.m_41783_() == null) {
            return;
        }

        Component name = stack.m_41786_();
        // Only a literal name with no siblings is touched, so names already keyed or built from
        // several parts stay as they are.
        if (!(name.m_214077_() instanceof LiteralContents literal) || !name.m_7360_().isEmpty()) {
            return;
        }

        String owner = stack.m_41783_().m_128461_(business ? "CompanyName" : "OwnerName");
        String oldPrefix = business ? "Firmenkarte: " : "Bankkarte: ";
        String oldBlocked = business ? "Firmenkarte gesperrt" : "Bankkarte gesperrt";

        if (literal.f_237368_().equals(oldBlocked)) {
            stack.m_41714_(Component.m_237115_(business ? "minebank.text.business_card_blocked_0d0727" : "minebank.text.bank_card_blocked_ab67d6"));
        } else if (literal.f_237368_().equals(oldPrefix + owner)) {
            stack.m_41714_(Component.m_237110_(business ? "minebank.text.business_card_s_d68bbe" : "minebank.text.bank_card_s_34a785", owner));
        }
    }
}
