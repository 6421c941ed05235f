/*
 * Holds one loan's terms and balance: principal, remaining amount, installment rate, interest and
 * the next due day, all in cents or game days. create derives the terms from an amount. repay
 * lowers the balance and moves the status between RUNNING, OVERDUE and PAID, and markOverdue flags
 * a loan that is still open. The constructor clamps every input, so a zero remaining balance
 * always ends as PAID. save and load round-trip all fields through NBT.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class PersonalLoan {
    /**
     * 500 basis points is 5 percent.
     */
    public static final int INTEREST_RATE_BASIS_POINTS = 500;
    public static final int TERM_DAYS = 70;

    private final UUID loanId;
    private final long principalCents;
    private long remainingCents;
    private final long rateCents;
    private final int interestRateBasisPoints;
    private final long interestCents;
    private final int termDays;
    private long nextPaymentDay;
    private Status status;

    public enum Status {
        RUNNING,
        PAID,
        OVERDUE
    }

    public PersonalLoan(UUID loanId, long principalCents, long remainingCents, long rateCents, int termDays,
                        long nextPaymentDay, Status status) {
        // Sets the interest rate and the interest amount to zero for callers that do not supply
        // them.
        this(loanId, principalCents, remainingCents, rateCents, 0, 0L, termDays, nextPaymentDay, status);
    }

    public PersonalLoan(UUID loanId, long principalCents, long remainingCents, long rateCents,
                        int interestRateBasisPoints, long interestCents, int termDays,
                        long nextPaymentDay, Status status) {
        // Negative amounts and days clamp to 0 and the term to at least 1; a null id or status is
        // replaced.
        this.loanId = loanId == null ? UUID.randomUUID() : loanId;
        this.principalCents = Math.max(0, principalCents);
        this.remainingCents = Math.max(0, remainingCents);
        this.rateCents = Math.max(0, rateCents);
        this.interestRateBasisPoints = Math.max(0, interestRateBasisPoints);
        this.interestCents = Math.max(0, interestCents);
        this.termDays = Math.max(1, termDays);
        this.nextPaymentDay = Math.max(0, nextPaymentDay);
        this.status = status == null ? Status.RUNNING : status;
        // A settled balance overrides whatever status was passed in.
        if (this.remainingCents <= 0) {
            this.status = Status.PAID;
        }
    }

    public static PersonalLoan create(long amountCents, long currentDay) {
        long interest = interestFor(amountCents);
        long repayment = Math.addExact(amountCents, interest);
        // The installment is a tenth of the repayment, but at least 250 EUR (25,000 cents).
        // Borrowing 10,000 EUR gives 1,050,000 cents to repay and a 105,000 rate, while 1,000 EUR
        // gives 105,000 to repay and hits the 25,000 floor. The first payment falls due seven days
        // after creation.
        long rate = Math.max(MoneyUtil.eurosToCents(250), Math.min(repayment, repayment / 10));
        return new PersonalLoan(UUID.randomUUID(), amountCents, repayment, rate,
                INTEREST_RATE_BASIS_POINTS, interest, TERM_DAYS, currentDay + 7L, Status.RUNNING);
    }

    // Interest in basis points, rounded up to the next cent.
    public static long interestFor(long amountCents) {
        if (amountCents <= 0) {
            return 0L;
        }
        long multiplied = Math.multiplyExact(amountCents, INTEREST_RATE_BASIS_POINTS);
        // Adding 9,999 before dividing rounds up: 1,999 cents give 999,500, then 1,009,499 /
        // 10,000 = 100 cents of interest.
        return (multiplied + 9_999L) / 10_000L;
    }

    public static long totalRepaymentFor(long amountCents) {
        return Math.addExact(amountCents, interestFor(amountCents));
    }

    public UUID loanId() {
        return loanId;
    }

    public long principalCents() {
        return principalCents;
    }

    public long remainingCents() {
        return remainingCents;
    }

    public long rateCents() {
        // Capped at the balance, so the last installment never asks for more than is owed.
        return Math.min(rateCents, remainingCents);
    }

    public int interestRateBasisPoints() {
        return interestRateBasisPoints;
    }

    public long interestCents() {
        return interestCents;
    }

    public int termDays() {
        return termDays;
    }

    public long nextPaymentDay() {
        return nextPaymentDay;
    }

    public Status status() {
        return status;
    }

    public boolean isOpen() {
        return status != Status.PAID && remainingCents > 0;
    }

    /**
     * Returns the amount actually applied: with 30,000 owed, paying 50,000 applies 30,000 and
     * marks the loan PAID. A partial payment on an overdue loan sets it back to RUNNING. A closed
     * loan or a non-positive amount applies nothing.
     */
    public long repay(long amountCents) {
        if (amountCents <= 0 || !isOpen()) {
            return 0L;
        }
        long paid = Math.min(amountCents, remainingCents);
        remainingCents -= paid;
        if (remainingCents <= 0) {
            remainingCents = 0L;
            status = Status.PAID;
        } else if (status == Status.OVERDUE) {
            status = Status.RUNNING;
        }
        return paid;
    }

    /**
     * Has the same effect as repay.
     */
    long repayWithoutBalanceChange(long amountCents) {
        return repay(amountCents);
    }

    /**
     * Paid loans keep their status.
     */
    public void markOverdue() {
        if (isOpen()) {
            status = Status.OVERDUE;
        }
    }

    public void setNextPaymentDay(long nextPaymentDay) {
        this.nextPaymentDay = Math.max(0L, nextPaymentDay);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("LoanId", loanId);
        tag.m_128356_("PrincipalCents", principalCents);
        tag.m_128356_("RemainingCents", remainingCents);
        tag.m_128356_("RateCents", rateCents);
        tag.m_128405_("InterestRateBasisPoints", interestRateBasisPoints);
        tag.m_128356_("InterestCents", interestCents);
        tag.m_128405_("TermDays", termDays);
        tag.m_128356_("NextPaymentDay", nextPaymentDay);
        tag.m_128359_("Status", status.name());
        return tag;
    }

    public static PersonalLoan load(CompoundTag tag) {
        Status status = Status.RUNNING;
        try {
            // A missing or unknown status name throws here and leaves RUNNING.
            status = Status.valueOf(tag.m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
        }
        // Missing numeric keys read as zero, so the constructor then raises the term to 1 and
        // marks a zero balance PAID; a missing id gets a new random one.
        return new PersonalLoan(
                tag.m_128403_("LoanId") ? tag.m_128342_("LoanId") : UUID.randomUUID(),
                tag.m_128454_("PrincipalCents"),
                tag.m_128454_("RemainingCents"),
                tag.m_128454_("RateCents"),
                tag.m_128451_("InterestRateBasisPoints"),
                tag.m_128454_("InterestCents"),
                tag.m_128451_("TermDays"),
                tag.m_128454_("NextPaymentDay"),
                status);
    }
}
