/*
 * Wallet item that, when used on the server, opens a WalletMenu bound to the held stack and tells
 * the menu which inventory slot the wallet sits in. Its tooltip rebuilds a WalletContainer from
 * the stack to total the cash slots and to check the card slot.
 */
package de.obnevio.bankmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class WalletItem extends Item {
    /**
     * Player inventory numbering puts the offhand at 40, after 36 main slots and 4 armor slots.
     */
    private static final int OFFHAND_SLOT = 40;

    public WalletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Inventory slot of the wallet being opened, so the menu can keep it in place.
            int lockedSlot = hand == InteractionHand.MAIN_HAND
                    ? player.m_150109_().f_35977_
                    : OFFHAND_SLOT;
            // The provider's menu is created only on the server; the client builds its own menu
            // from the extra data written below.
            NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("minebank.text.wallet_94c48e");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player menuPlayer) {
                    return new WalletMenu(containerId, inventory, stack, lockedSlot);
                }
            }, buffer -> {
                // lockedSlot is written twice as var-ints, so the client-side reader has to
                // consume two values in this order.
                buffer.m_130130_(lockedSlot);
                buffer.m_130130_(lockedSlot);
            });
        }
        // Success on the client and consume on the server, for the same stack.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        CashBundle cash = cashInWallet(stack);
        tooltip.add(Component.m_237110_("minebank.text.cash_s_2b348b",
                        MoneyUtil.format(cash.totalValue())).m_130940_(ChatFormatting.GOLD));
        tooltip.add((hasBankCard(stack)
                ? Component.m_237115_("minebank.text.bank_card_present_da9562")
                : Component.m_237115_("minebank.text.bank_card_none_c24c2f")).m_130940_(ChatFormatting.GRAY));
    }

    private static CashBundle cashInWallet(ItemStack stack) {
        CashBundle cash = new CashBundle();
        WalletContainer container = new WalletContainer(stack);
        // Cash slots are taken as indices 0 to VALUES.length - 1. Items that CashUtil values at 0
        // or less are skipped, and each other slot counts its value times its stack size.
        for (int i = 0; i < CashBundle.VALUES.length; i++) {
            ItemStack item = container.m_8020_(i);
            int value = CashUtil.valueOf(item);
            if (value > 0) {
                cash.add(value, item.m_41613_());
            }
        }
        return cash;
    }

    private static boolean hasBankCard(ItemStack stack) {
        WalletContainer container = new WalletContainer(stack);
        // Only the card slot is inspected.
        return container.m_8020_(WalletContainer.CARD_SLOT).m_150930_(BankMod.BANK_CARD.get());
    }
}
