/*
 * Keeps one player's account: balance, card version and a list of personal loans from which the
 * open loan total and the total ever borrowed are derived. Every change to the loan list ends in
 * recalculateLoanTotals, which sets openLoan to the remaining amounts of open loans and only lets
 * totalLoanTaken grow. deposit, withdraw, takeLoan, repayLoan and processDueLoanPayments move
 * money, refusing non-positive, overflowing or overdrawing amounts. load rebuilds a loan when a
 * tag holds only totals.
 */
package de.obnevio.bankmod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class BankAccount {
	private final UUID ownerId;
	private String ownerName;
	private final String accountNumber;
	private final String iban;
	private long balance;
	private long openLoan;
	private long totalLoanTaken;
	private int cardVersion;
	private final List<PersonalLoan> loans = new ArrayList<>();

	/**
	 * The account number is derived from the IBAN and stays empty unless the IBAN matches the form
	 * accountNumberFromIban accepts.
	 */
	public BankAccount(UUID ownerId, String ownerName, String iban, long balance) {
		this(ownerId, ownerName, accountNumberFromIban(iban), iban, balance);
	}

	public BankAccount(UUID ownerId, String ownerName, String accountNumber, String iban, long balance) {
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.accountNumber = accountNumber == null ? "" : accountNumber;
		this.iban = iban;
		this.balance = balance;
	}

	public BankAccount(UUID ownerId, String ownerName, String iban, long balance, long openLoan, long totalLoanTaken) {
		this(ownerId, ownerName, iban, balance, openLoan, totalLoanTaken, 0);
	}

	/**
	 * Loan totals and card version are clamped to zero or more; the balance is not.
	 */
	public BankAccount(UUID ownerId, String ownerName, String iban, long balance, long openLoan, long totalLoanTaken, int cardVersion) {
		this(ownerId, ownerName, accountNumberFromIban(iban), iban, balance);
		this.openLoan = Math.max(0L, openLoan);
		this.totalLoanTaken = Math.max(0L, totalLoanTaken);
		this.cardVersion = Math.max(0, cardVersion);
	}

	public BankAccount(UUID ownerId, String ownerName, String accountNumber, String iban, long balance, long openLoan, long totalLoanTaken, int cardVersion) {
		this(ownerId, ownerName, accountNumber, iban, balance);
		this.openLoan = Math.max(0L, openLoan);
		this.totalLoanTaken = Math.max(0L, totalLoanTaken);
		this.cardVersion = Math.max(0, cardVersion);
	}

	public UUID ownerId() {
		return ownerId;
	}

	public String ownerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String normalizedOwnerName() {
		return ownerName.toLowerCase(Locale.ROOT);
	}

	public String accountNumber() {
		return accountNumber;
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

	/**
	 * Read-only view of the live list: it reflects later loan changes but cannot alter them.
	 */
	public List<PersonalLoan> loans() {
		return Collections.unmodifiableList(loans);
	}

	public PersonalLoan firstOpenLoan() {
		for (PersonalLoan loan : loans) {
			if (loan.isOpen()) {
				return loan;
			}
		}
		return null;
	}

	/**
	 * Math.addExact throws ArithmeticException instead of wrapping if the rates overflow.
	 */
	public long currentLoanRate() {
		long total = 0L;
		for (PersonalLoan loan : loans) {
			if (loan.isOpen()) {
				total = Math.addExact(total, loan.rateCents());
			}
		}
		return total;
	}

	public int overdueLoanCount() {
		int count = 0;
		for (PersonalLoan loan : loans) {
			if (loan.isOpen() && loan.status() == PersonalLoan.Status.OVERDUE) {
				count++;
			}
		}
		return count;
	}

	public int cardVersion() {
		return cardVersion;
	}

	/**
	 * Wraps from Integer.MAX_VALUE back to 1, so an issued version is always positive.
	 */
	public int issueNewCardVersion() {
		if (cardVersion == Integer.MAX_VALUE) {
			cardVersion = 1;
		} else {
			cardVersion++;
		}
		return cardVersion;
	}

	public boolean deposit(long amount) {
		// The subtraction form detects overflow without computing balance + amount: a balance of
		// Long.MAX_VALUE - 10 rejects a deposit of 11.
		if (amount <= 0L || Long.MAX_VALUE - balance < amount) {
			return false;
		}
		balance += amount;
		return true;
	}

	public boolean withdraw(long amount) {
		if (amount <= 0L || balance < amount) {
			return false;
		}
		balance -= amount;
		return true;
	}

	public boolean takeLoan(long amount) {
		return takeLoan(amount, 0L);
	}

	public boolean takeLoan(long amount, long currentDay) {
		// The repayment is computed first so the open loan total can be checked for overflow
		// against it rather than the principal.
		long repayment = PersonalLoan.totalRepaymentFor(amount);
		if (amount <= 0L || Long.MAX_VALUE - balance < amount
				|| Long.MAX_VALUE - openLoan < repayment
				|| Long.MAX_VALUE - totalLoanTaken < amount) {
			return false;
		}
		// Only the principal is credited; openLoan is then recomputed from all loans, the new one
		// included.
		balance += amount;
		loans.add(PersonalLoan.create(amount, currentDay));
		recalculateLoanTotals();
		return true;
	}

	public long repayLoan(long amount) {
		if (amount <= 0L || openLoan <= 0L) {
			return 0L;
		}
		// The balance must cover the smaller of amount and openLoan, or nothing is paid: openLoan
		// 500, amount 800 and balance 400 returns 0.
		long payable = Math.min(amount, openLoan);
		if (balance < payable) {
			return 0L;
		}

		long paid = 0L;
		long remaining = amount;
		// Loans are paid in list order, each taking what its repay accepts from what is left; the
		// balance is charged only the total actually paid.
		for (PersonalLoan loan : loans) {
			if (remaining <= 0L) {
				break;
			}
			long loanPaid = loan.repay(remaining);
			paid += loanPaid;
			remaining -= loanPaid;
		}

		if (paid <= 0L) {
			return 0L;
		}
		balance -= paid;
		recalculateLoanTotals();
		return paid;
	}

	public long processDueLoanPayments(long currentDay) {
		long paid = 0L;
		boolean changed = false;
		for (PersonalLoan loan : loans) {
			// Only open loans with a due day set and reached are charged, at most one rate per
			// loan per call.
			if (!loan.isOpen() || loan.nextPaymentDay() <= 0L || loan.nextPaymentDay() > currentDay) {
				continue;
			}
			long rate = loan.rateCents();
			// The balance is charged here because repayWithoutBalanceChange leaves it alone; the
			// next due day moves seven days on, so day 12 gives 19. Otherwise the loan is marked
			// overdue and keeps its due day, so a later call tries again.
			if (rate > 0L && balance >= rate) {
				balance -= rate;
				paid += loan.repayWithoutBalanceChange(rate);
				loan.setNextPaymentDay(currentDay + 7L);
			} else {
				loan.markOverdue();
			}
			changed = true;
		}
		if (changed) {
			recalculateLoanTotals();
		}
		return paid;
	}

	public boolean hasDueLoanPayment(long currentDay) {
		for (PersonalLoan loan : loans) {
			if (loan.isOpen() && loan.nextPaymentDay() > 0L && loan.nextPaymentDay() <= currentDay) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scales every money amount by factor, rebuilding each loan with scaled principal, remaining,
	 * rate and interest while basis points, term, due day and status are kept.
	 */
	void multiplyMoneyForMigration(long factor) {
		balance = Math.multiplyExact(balance, factor);
		openLoan = Math.multiplyExact(openLoan, factor);
		totalLoanTaken = Math.multiplyExact(totalLoanTaken, factor);
		for (int i = 0; i < loans.size(); i++) {
			PersonalLoan loan = loans.get(i);
			loans.set(i, new PersonalLoan(
					loan.loanId(),
					Math.multiplyExact(loan.principalCents(), factor),
					Math.multiplyExact(loan.remainingCents(), factor),
					Math.multiplyExact(loan.rateCents(), factor),
					loan.interestRateBasisPoints(),
					Math.multiplyExact(loan.interestCents(), factor),
					loan.termDays(),
					loan.nextPaymentDay(),
					loan.status()));
		}
		recalculateLoanTotals();
	}

	/**
	 * Fresh copies replace this account's loans, so later changes to one list do not reach the
	 * other.
	 */
	void copyLoansFrom(BankAccount other) {
		loans.clear();
		for (PersonalLoan loan : other.loans) {
			loans.add(new PersonalLoan(
					loan.loanId(),
					loan.principalCents(),
					loan.remainingCents(),
					loan.rateCents(),
					loan.interestRateBasisPoints(),
					loan.interestCents(),
					loan.termDays(),
					loan.nextPaymentDay(),
					loan.status()));
		}
		recalculateLoanTotals();
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("OwnerId", ownerId);
		tag.m_128359_("OwnerName", ownerName);
		tag.m_128359_("AccountNumber", accountNumber);
		tag.m_128359_("Iban", iban);
		tag.m_128356_("Balance", balance);
		tag.m_128356_("OpenLoan", openLoan);
		tag.m_128356_("TotalLoanTaken", totalLoanTaken);
		tag.m_128405_("CardVersion", cardVersion);
		ListTag loanTags = new ListTag();
		for (PersonalLoan loan : loans) {
			loanTags.add(loan.save());
		}
		tag.m_128365_("Loans", loanTags);
		return tag;
	}

	public static BankAccount load(CompoundTag tag) {
		String iban = tag.m_128461_("Iban");
		// The account number is taken as stored rather than derived from the IBAN; a missing tag
		// gives an empty string.
		String accountNumber = tag.m_128441_("AccountNumber") ? tag.m_128461_("AccountNumber") : "";
		BankAccount account = new BankAccount(tag.m_128342_("OwnerId"), tag.m_128461_("OwnerName"),
				accountNumber, iban, tag.m_128454_("Balance"),
				tag.m_128454_("OpenLoan"), tag.m_128454_("TotalLoanTaken"), tag.m_128451_("CardVersion"));
		// 10 is the compound tag type id
		ListTag loanTags = tag.m_128437_("Loans", 10);
		for (int i = 0; i < loanTags.size(); i++) {
			PersonalLoan loan = PersonalLoan.load(loanTags.m_128728_(i));
			if (loan.principalCents() > 0L) {
				account.loans.add(loan);
			}
		}
			// With no usable loan entries but a positive OpenLoan, one running loan is built from
			// the stored totals, its rate capped at MoneyUtil.eurosToCents(2500L), so the debt is
			// kept in the loan list.
			if (account.loans.isEmpty() && account.openLoan > 0L) {
				account.loans.add(new PersonalLoan(
					UUID.randomUUID(),
					Math.max(account.totalLoanTaken, account.openLoan),
					account.openLoan,
					Math.min(account.openLoan, MoneyUtil.eurosToCents(2500L)),
					PersonalLoan.TERM_DAYS,
					0L,
					PersonalLoan.Status.RUNNING));
			}
		// Stored OpenLoan is replaced by the sum over the loaded loans.
		account.recalculateLoanTotals();
		return account;
	}

	/**
	 * After removing spaces and hyphens and upper-casing, only "MC" plus 20 digits is accepted,
	 * and its first ten digits are returned: "mc 0123-456789 0000000000" gives "0123456789".
	 * Anything else gives an empty string.
	 */
	public static String accountNumberFromIban(String iban) {
		if (iban == null) {
			return "";
		}
		String normalized = iban.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
		if (normalized.matches("MC\\d{20}")) {
			return normalized.substring(2, 12);
		}
		return "";
	}

	private void recalculateLoanTotals() {
		long open = 0L;
		long total = 0L;
		for (PersonalLoan loan : loans) {
			total = Math.addExact(total, loan.principalCents());
			if (loan.isOpen()) {
				open = Math.addExact(open, loan.remainingCents());
			}
		}
		openLoan = open;
		// Keeping the larger value means dropping or replacing loans never lowers totalLoanTaken.
		totalLoanTaken = Math.max(totalLoanTaken, total);
	}
}
