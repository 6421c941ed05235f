/*
 * Turns a bank account, a title, a menu mode and an optional ATM record into an AtmMenu when a
 * player opens the menu. Every constructor chains down to the six-argument Component constructor,
 * and the String-title variants first wrap the text in a Component. Defaults fill in from the
 * shorter forms: mode AtmMenu.MODE_ATM, no ATM, an empty report, and a menu id taken from the ATM
 * or left empty.
 */
package de.obnevio.bankmod;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class BankMenuProvider implements MenuProvider {
    private final BankAccount account;
    private final Component title;
    private final int mode;
    /**
     * May be null; then the menu id defaults to empty and both cash figures handed to the menu are
     * 0L.
     */
    private final AtmRecord atm;
    private final String menuId;
    private final String computerReport;

    public BankMenuProvider(BankAccount account, Component title) {
        this(account, title, AtmMenu.MODE_ATM);
    }

    public BankMenuProvider(BankAccount account, Component title, int mode) {
        this(account, title, mode, null);
    }

    public BankMenuProvider(BankAccount account, Component title, int mode, AtmRecord atm) {
        this(account, title, mode, atm, "");
    }

    public BankMenuProvider(BankAccount account, Component title, int mode, AtmRecord atm, String computerReport) {
        // With an ATM, the menu id is that ATM's id; without one it is empty, so callers need the
        // six-argument form to give a menu id of their own.
        this(account, title, mode, atm, atm == null ? "" : atm.id(), computerReport);
    }

    public BankMenuProvider(BankAccount account, Component title, int mode, AtmRecord atm, String menuId, String computerReport) {
        this.account = account;
        this.title = title;
        this.mode = mode;
        this.atm = atm;
        // Every constructor ends here, so these two fields are never null and AtmMenu always
        // receives strings.
        this.menuId = menuId == null ? "" : menuId;
        this.computerReport = computerReport == null ? "" : computerReport;
    }

    public BankMenuProvider(BankAccount account, String title) {
        this(account, Component.m_237113_(title));
    }

    public BankMenuProvider(BankAccount account, String title, int mode) {
        this(account, Component.m_237113_(title), mode);
    }

    public BankMenuProvider(BankAccount account, String title, int mode, AtmRecord atm) {
        this(account, Component.m_237113_(title), mode, atm);
    }

    public BankMenuProvider(BankAccount account, String title, int mode, AtmRecord atm, String computerReport) {
        this(account, Component.m_237113_(title), mode, atm, computerReport);
    }

    public BankMenuProvider(BankAccount account, String title, int mode, AtmRecord atm, String menuId, String computerReport) {
        this(account, Component.m_237113_(title), mode, atm, menuId, computerReport);
    }

    public Component m_5446_() {
        return this.title;
    }

    /**
     * The account figures are read from the stored account object when the menu is built, not when
     * the provider is constructed; the cash value and target cash come from the ATM record, or are
     * 0L when there is none.
     */
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new AtmMenu(containerId, inventory, this.account.iban(), this.account.balance(), this.account.openLoan(), this.account.totalLoanTaken(), this.account.currentLoanRate(), this.account.overdueLoanCount(), this.mode, this.menuId, this.atm == null ? 0L : this.atm.cashValue(), this.atm == null ? 0L : this.atm.targetCash(), this.computerReport);
    }
}
