/*
 * A client screen for the vault mode of the ATM menu: a 260x184 panel with an amount field and
 * three buttons. The buttons send deposit, withdraw and deposit-the-whole-case requests to the
 * server as AtmActionPacket messages. The typed amount is parsed as euros into cents, and only
 * positive amounts are sent. The labels read computerReport, atmId and atmCash from the menu.
 */
package de.obnevio.bankmod;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BankVaultScreen extends AbstractContainerScreen<AtmMenu> {
    private EditBox amountField;

    public BankVaultScreen(AtmMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Panel width and height in pixels; the background fills are sized from these two values
        // plus the panel's left and top offsets.
        this.f_97726_ = 260;
        this.f_97727_ = 184;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Row origin for the input controls. The deposit and withdraw buttons sit 102 and 174
        // pixels to its right, and the whole-case button sits 34 pixels below it.
        int x = f_97735_ + 16;
        int y = f_97736_ + 94;
        amountField = new EditBox(f_96547_, x, y, 92, 20, Component.m_237115_("minebank.text.amount_7c4a0a"));
        // Input is capped at 9 characters.
        amountField.m_94199_(9);
        amountField.m_257771_(Component.m_237115_("minebank.text.eur_57d484"));
        m_142416_(amountField);
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.deposit_ba1a0b"), button -> deposit()).m_252987_(x + 102, y, 66, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.withdraw_bf32d5"), button -> withdraw()).m_252987_(x + 174, y, 66, 20).m_253136_());
        // Deposit the whole money case
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.deposit_entire_case_912a97"), button -> BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.VAULT_DEPOSIT_ALL, 0, ""))).m_252987_(x, y + 34, 124, 20).m_253136_());
    }

    private void deposit() {
        long amount = parseAmount();
        // A parsed amount of zero or below sends no packet, so the server never sees such requests
        // from this button.
        if (amount > 0) BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.VAULT_DEPOSIT, amount, ""));
    }

    private void withdraw() {
        long amount = parseAmount();
        if (amount > 0) BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.VAULT_WITHDRAW, amount, ""));
    }

    private long parseAmount() {
        // Converts the typed euro text to cents through MoneyUtil; both callers then compare the
        // result with zero.
        return MoneyUtil.parseEuroToCents(amountField.m_94155_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The call before super draws underneath the container contents, and the call after it
        // draws on top of them.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The fills are layered, each drawn over the earlier ones. The outer frame comes first,
        // then the body inset by 4, a dark info area from y 26 to 82, and a control area from 88
        // to 154. A 2-pixel gold strip marks the top edge of the control area.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF12161C);
        graphics.m_280509_(f_97735_ + 4, f_97736_ + 4, f_97735_ + f_97726_ - 4, f_97736_ + f_97727_ - 4, 0xFF252D36);
        graphics.m_280509_(f_97735_ + 12, f_97736_ + 26, f_97735_ + f_97726_ - 12, f_97736_ + 82, 0xFF0C1117);
        graphics.m_280509_(f_97735_ + 12, f_97736_ + 88, f_97735_ + f_97726_ - 12, f_97736_ + 154, 0xFF303943);
        graphics.m_280509_(f_97735_ + 14, f_97736_ + 90, f_97735_ + f_97726_ - 14, f_97736_ + 92, 0xFFE7B950);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 16, 10, 0xFFFFFF, false);
        // Label coordinates are relative to the panel, unlike the background fills, which add the
        // panel offsets themselves.
        graphics.m_280056_(f_96547_, Component.m_237110_("minebank.text.bank_s_s_77be49", f_97732_.computerReport(), f_97732_.atmId()).getString(), 16, 32, 0xFFE7B950, false);
        graphics.m_280056_(f_96547_, Component.m_237110_("minebank.text.vault_cash_s_b2f97a", MoneyUtil.format(f_97732_.atmCash())).getString(), 16, 48, 0xFFFFFF, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.use_money_case_282869").getString(), 16, 78, 0xD0D0D0, false);
    }
}
