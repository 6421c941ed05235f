/*
 * Origin categories for treasury bookings; unknown names load back as OTHER.
 */
package de.obnevio.bankmod;

public enum TransactionSource {
    ATM,
    CITYPOLICE,
    CITYSHOP,
    CITYREGION,
    TRANSFER,
    STATE_TREASURY,
    ADMIN,
    LOAN,
    COIN_MACHINE,
    STANDING_ORDER,
    OTHER
}
