/*
 * Client screen for WalletMenu that draws its panel from plain filled rectangles instead of a
 * texture: a cash grid of five columns, one card slot and the player inventory area, each
 * labelled.
 */
package de.obnevio.bankmod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class WalletScreen extends AbstractContainerScreen<WalletMenu> {
    /**
     * Label i is drawn above cash slot i, since both loops use col = i % 5 and row = i / 5, so
     * this order has to follow the slot order.
     */
    private static final String[] CASH_LABELS = {
            "500", "200", "100", "50", "20",
            "10", "5", "2", "1", "50c",
            "20c", "10c", "5c", "2c", "1c"
    };

    public WalletScreen(WalletMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 176 by 174 pixels, with the inventory title at y 80, just above the
        // inventory area that starts at 90.
        this.f_97726_ = 176;
        this.f_97727_ = 174;
        this.f_97731_ = 80;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and tooltips last, so tooltips draw over slots and items.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        // Colors are ARGB with full alpha.
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF2A1A12);
        graphics.m_280509_(x + 4, y + 4, x + f_97726_ - 4, y + 76, 0xFF3A2317);
        graphics.m_280509_(x + 132, y + 20, x + 170, y + 58, 0xFF211812);
        graphics.m_280509_(x + 7, y + 90, x + f_97726_ - 7, y + f_97727_ - 7, 0xFF171717);

        // Cash slots in a grid of five columns.
        for (int i = 0; i < CashBundle.VALUES.length; i++) {
            int col = i % 5;
            int row = i / 5;
            // Slot i = 7 lands at column 2, row 1, which is x + 79, y + 37.
            drawSlotFrame(graphics, x + 43 + col * 18, y + 19 + row * 18);
        }

        drawSlotFrame(graphics, x + 151, y + 37);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner.
        graphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0xFFE9C28A, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xFFE6E6E6, false);
        graphics.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.card_36a8c4").getString(), 145, 26,
                0xFFE6E6E6, false);

        for (int i = 0; i < CASH_LABELS.length; i++) {
            int col = i % 5;
            int row = i / 5;
            graphics.m_280056_(this.f_96547_, CASH_LABELS[i], 44 + col * 18, 12 + row * 18, 0xFFD8B27C, false);
        }
    }

    /**
     * Three nested fills give an 18-pixel frame: a dark outer line, a brown one-pixel ring and a
     * 14-pixel dark inside.
     */
    private static void drawSlotFrame(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF0F0F0F);
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF5B3A28);
        graphics.m_280509_(x + 2, y + 2, x + 16, y + 16, 0xFF241812);
    }
}
