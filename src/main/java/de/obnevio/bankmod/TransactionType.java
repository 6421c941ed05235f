/*
 * Lists the kinds of account transactions, including transfers and loan steps.
 */
package de.obnevio.bankmod;

public enum TransactionType
{
    DEPOSIT,
    WITHDRAW,
    TRANSFER_OUT,
    TRANSFER_IN,
    LOAN_TAKEN,
    LOAN_REPAID
}
