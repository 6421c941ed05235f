/*
 * Records a single balance change for a player: the amount, the balance before and after, the type
 * and source, a second player id, a transaction id and a timestamp.
 */
package de.obnevio.bankmod;

import java.util.UUID;

public record BankTransactionEvent(
        UUID playerId,
        long amountCents,
        long oldBalanceCents,
        long newBalanceCents,
        TransactionType type,
        TransactionSource source,
        UUID secondPlayerId,
        String transactionId,
        long timestamp

) {
    /**
     * This constructor fills transactionId with a fresh random UUID string and timestamp with the
     * current wall-clock milliseconds.
     */
    public BankTransactionEvent(
            UUID playerId,
            long amountCents,
            long oldBalanceCents,
            long newBalanceCents,
            TransactionType type,
            TransactionSource source,
            UUID secondPlayerId) {
        this(playerId, amountCents, oldBalanceCents, newBalanceCents, type, source, secondPlayerId,
                UUID.randomUUID().toString(), System.currentTimeMillis());
    }
}
