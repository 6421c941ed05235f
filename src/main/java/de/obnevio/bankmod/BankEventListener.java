package de.obnevio.bankmod;

/**
 * Listener firing on transactions.
 */
public interface BankEventListener {
    /**
     * BankData fires two events per transfer, the sender's first, then the receiver's.
     */
    void onTransaction(BankTransactionEvent event);
}
