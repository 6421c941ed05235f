/*
 * Holds a snapshot of one bank account and, for cash machines, its cash level, as a container menu
 * whose screen is picked by a mode code. The buffer constructor rebuilds the snapshot field by
 * field. Every shorter constructor fills the values it lacks with zero, empty text or MODE_ATM and
 * then hands over to the thirteen-argument one. update later replaces the account and ATM figures
 * in place but keeps the mode and report text.
 */
package de.obnevio.bankmod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class AtmMenu extends AbstractContainerMenu {
	/**
	 * Mode codes kept in mode; each isX method compares against one of them, and nothing here
	 * checks that mode holds one of these seven values.
	 */
	public static final int MODE_ATM = 0;
	public static final int MODE_ADVISOR = 1;
	public static final int MODE_COMPUTER = 2;
	public static final int MODE_VAULT = 3;
	public static final int MODE_COIN_DEPOSIT = 4;
	public static final int MODE_BANK_ASSIGNMENT = 5;
	public static final int MODE_BUSINESS_ATM = 6;

	private String iban;
	private long balance;
	private long openLoan;
	private long totalLoanTaken;
	private long currentLoanRate;
	private int overdueLoanCount;
	private int mode;
	private String atmId;
	private long atmCash;
	private long atmTargetCash;
	/**
	 * Text whose meaning depends on mode; in MODE_BUSINESS_ATM it carries the business account id
	 * returned by businessAccountId.
	 */
	private String computerReport;

	public AtmMenu(int containerId, Inventory inventory, FriendlyByteBuf data) {
		// Java evaluates these reads left to right, so the sender must write iban, four longs
		// (balance, open loan, total loan, loan rate), two ints (overdue count, mode), atmId, two
		// longs (cash, target cash) and the report in exactly this order; any mismatch shifts
		// every later field.
		this(containerId, inventory, data.m_130277_(), data.m_130258_(), data.m_130258_(), data.m_130258_(), data.m_130258_(), data.m_130242_(), data.m_130242_(), data.m_130277_(), data.m_130258_(), data.m_130258_(), data.m_130277_());
	}

	public AtmMenu(int containerId, Inventory inventory, String iban, long balance) {
		this(containerId, inventory, iban, balance, 0L, 0L, MODE_ATM, "", 0L, 0L, "");
	}

	public AtmMenu(int containerId, Inventory inventory, String iban, long balance, long openLoan, long totalLoanTaken, int mode) {
		this(containerId, inventory, iban, balance, openLoan, totalLoanTaken, mode, "", 0L, 0L, "");
	}

	public AtmMenu(int containerId, Inventory inventory, String iban, long balance, long openLoan, long totalLoanTaken, int mode, String atmId, long atmCash, long atmTargetCash) {
		this(containerId, inventory, iban, balance, openLoan, totalLoanTaken, mode, atmId, atmCash, atmTargetCash, "");
	}

	public AtmMenu(int containerId, Inventory inventory, String iban, long balance, long openLoan, long totalLoanTaken, int mode, String atmId, long atmCash, long atmTargetCash, String computerReport) {
		this(containerId, inventory, iban, balance, openLoan, totalLoanTaken, 0L, 0, mode, atmId, atmCash, atmTargetCash, computerReport);
	}

	/**
	 * All constructors end here; a negative overdue count becomes 0, and a null report becomes an
	 * empty string, so computerReport and businessAccountId never return null.
	 */
	public AtmMenu(int containerId, Inventory inventory, String iban, long balance, long openLoan, long totalLoanTaken, long currentLoanRate, int overdueLoanCount, int mode, String atmId, long atmCash, long atmTargetCash, String computerReport) {
		super(BankMod.ATM_MENU.get(), containerId);
		this.iban = iban;
		this.balance = balance;
		this.openLoan = openLoan;
		this.totalLoanTaken = totalLoanTaken;
		this.currentLoanRate = currentLoanRate;
		this.overdueLoanCount = Math.max(0, overdueLoanCount);
		this.mode = mode;
		this.atmId = atmId;
		this.atmCash = atmCash;
		this.atmTargetCash = atmTargetCash;
		this.computerReport = computerReport == null ? "" : computerReport;
	}

	public String iban() {
		return iban;
	}

	public long balance() {
		return balance;
	}

	public long openLoan() {
		return openLoan;
	}

	public long totalLoanTaken() {
		return totalLoanTaken;
	}

	public long currentLoanRate() {
		return currentLoanRate;
	}

	public int overdueLoanCount() {
		return overdueLoanCount;
	}

	public boolean isAdvisor() {
		return mode == MODE_ADVISOR;
	}

	public boolean isComputer() {
		return mode == MODE_COMPUTER;
	}

	public boolean isVault() {
		return mode == MODE_VAULT;
	}

	public boolean isCoinDeposit() {
		return mode == MODE_COIN_DEPOSIT;
	}

	public boolean isBankAssignment() {
		return mode == MODE_BANK_ASSIGNMENT;
	}

	public boolean isBusinessAtm() {
		return mode == MODE_BUSINESS_ATM;
	}

	public String businessAccountId() {
		return isBusinessAtm() ? computerReport : "";
	}

	public String atmId() {
		return atmId;
	}

	public long atmCash() {
		return atmCash;
	}

	public long atmTargetCash() {
		return atmTargetCash;
	}

	public int atmFillPercent() {
		// A non-positive target would divide by zero or give a negative share, so it reports 0.
		if (atmTargetCash <= 0L) {
			return 0;
		}
		// Rounds to the nearest whole percent: 15000 cash against a 20000 target gives 75, and
		// 25000 gives 125, since overfill is not capped.
		return (int)Math.round((atmCash * 100.0D) / atmTargetCash);
	}

	/**
	 * Bands on cash divided by target: above 1.0 is UEBERFUELLT, below 0.2 ROT, 0.2 up to and
	 * including 0.5 GELB, otherwise GRUEN. For example, 0.5 gives GELB and exactly 1.0 gives
	 * GRUEN.
	 */
	public String atmStatus() {
		if (atmTargetCash <= 0L) {
			return "-";
		}
		double ratio = (double)atmCash / atmTargetCash;
		if (ratio > 1.0D) {
			return "UEBERFUELLT";
		}
		if (ratio < 0.2D) {
			return "ROT";
		}
		if (ratio <= 0.5D) {
			return "GELB";
		}
		return "GRUEN";
	}

	/**
	 * Turns each band string into a translation key; "-" falls to the default and shows as literal
	 * text.
	 */
	public Component atmStatusComponent() {
		return switch (atmStatus()) {
			case "GRUEN" -> Component.m_237115_("minebank.atm.status.green");
			case "GELB" -> Component.m_237115_("minebank.atm.status.yellow");
			case "ROT" -> Component.m_237115_("minebank.atm.status.red");
			case "UEBERFUELLT" -> Component.m_237115_("minebank.atm.status.overfilled");
			default -> Component.m_237113_("-");
		};
	}

	public String computerReport() {
		return computerReport;
	}

	/**
	 * Shorter form that resets the loan rate and overdue count to zero.
	 */
	public void update(String iban, long balance, long openLoan, long totalLoanTaken, String atmId, long atmCash, long atmTargetCash) {
		update(iban, balance, openLoan, totalLoanTaken, 0L, 0, atmId, atmCash, atmTargetCash);
	}

	/**
	 * Mode and computerReport are left as constructed, so the screen type and business account id
	 * cannot change through an update.
	 */
	public void update(String iban, long balance, long openLoan, long totalLoanTaken, long currentLoanRate, int overdueLoanCount, String atmId, long atmCash, long atmTargetCash) {
		this.iban = iban;
		this.balance = balance;
		this.openLoan = openLoan;
		this.totalLoanTaken = totalLoanTaken;
		this.currentLoanRate = currentLoanRate;
		this.overdueLoanCount = Math.max(0, overdueLoanCount);
		this.atmId = atmId;
		this.atmCash = atmCash;
		this.atmTargetCash = atmTargetCash;
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		return ItemStack.f_41583_;
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}
}
