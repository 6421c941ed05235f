/*
 * Immutable ledger entry of the state treasury, recording an amount and the balance after it, with
 * a type, a source, optional player and actor ids and a note. create stamps a random id and the
 * current wall-clock time, and it replaces null text and a null source. save and load map the
 * entry to NBT.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record StateTreasuryBooking(
        String id,
        long timestamp,
        long amountCents,
        long balanceAfterCents,
        String type,
        TransactionSource source,
        UUID playerId,
        UUID actorId,
        String note) {

    public static StateTreasuryBooking create(long amountCents, long balanceAfterCents, String type,
                                              TransactionSource source, UUID playerId, UUID actorId,
                                              String note) {
        // The timestamp is epoch milliseconds from the system clock, not game time.
        return new StateTreasuryBooking(
                UUID.randomUUID().toString(),
                System.currentTimeMillis(),
                amountCents,
                balanceAfterCents,
                type == null ? "" : type,
                source == null ? TransactionSource.OTHER : source,
                playerId,
                actorId,
                note == null ? "" : note);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128356_("Timestamp", timestamp);
        tag.m_128356_("AmountCents", amountCents);
        tag.m_128356_("BalanceAfterCents", balanceAfterCents);
        tag.m_128359_("Type", type);
        tag.m_128359_("Source", source.name());
        // Absent ids are left out of the tag, and load turns a missing key back into null.
        if (playerId != null) {
            tag.m_128362_("PlayerId", playerId);
        }
        if (actorId != null) {
            tag.m_128362_("ActorId", actorId);
        }
        tag.m_128359_("Note", note);
        return tag;
    }

    public static StateTreasuryBooking load(CompoundTag tag) {
        // An unknown or missing source name falls back to OTHER, the same default that create
        // uses.
        TransactionSource source = TransactionSource.OTHER;
        try {
            source = TransactionSource.valueOf(tag.m_128461_("Source"));
        } catch (IllegalArgumentException ignored) {
        }
        return new StateTreasuryBooking(
                tag.m_128461_("Id"),
                tag.m_128454_("Timestamp"),
                tag.m_128454_("AmountCents"),
                tag.m_128454_("BalanceAfterCents"),
                tag.m_128461_("Type"),
                source,
                tag.m_128403_("PlayerId") ? tag.m_128342_("PlayerId") : null,
                tag.m_128403_("ActorId") ? tag.m_128342_("ActorId") : null,
                tag.m_128461_("Note"));
    }
}
