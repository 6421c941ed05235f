/*
 * An item whose fixed money value is set at construction and shown in its tooltip as a gold line
 * formatted by MoneyUtil.
 */
package de.obnevio.bankmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BanknoteItem extends Item {
    /**
     * Set once per item instance and never changed; it is formatted in the tooltip exactly as
     * stored.
     */
    private final int value;

    public BanknoteItem(int value, Properties properties) {
        super(properties);
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("minebank.text.value_s_69a958", MoneyUtil.format(value)).m_130940_(ChatFormatting.GOLD));
    }
}
