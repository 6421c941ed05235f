/*
 * Describes a recurring transfer of a fixed cent amount from a source to a target account, each
 * flagged as business or not, run every intervalDays. scheduleNext moves the due day forward after
 * a run, and save and load store the fields in NBT.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class StandingOrder {
    private final int id;
    private final boolean businessSource;
    private final UUID sourceId;
    private final boolean businessTarget;
    private final UUID targetId;
    private final long amountCents;
    private final int intervalDays;
    private long nextRunDay;
    private final String reason;

    public StandingOrder(int id, boolean businessSource, UUID sourceId, boolean businessTarget,
                         UUID targetId, long amountCents, int intervalDays, long nextRunDay, String reason) {
        this.id = id;
        this.businessSource = businessSource;
        this.sourceId = sourceId;
        this.businessTarget = businessTarget;
        this.targetId = targetId;
        this.amountCents = amountCents;
        // An interval of at least 1 guarantees that the loop in scheduleNext ends.
        this.intervalDays = Math.max(1, intervalDays);
        this.nextRunDay = Math.max(0, nextRunDay);
        // A null reason becomes empty text.
        this.reason = reason == null ? "" : reason;
    }

    public int id() {
        return id;
    }

    public boolean businessSource() {
        return businessSource;
    }

    public UUID sourceId() {
        return sourceId;
    }

    public boolean businessTarget() {
        return businessTarget;
    }

    public UUID targetId() {
        return targetId;
    }

    public long amountCents() {
        return amountCents;
    }

    public int intervalDays() {
        return intervalDays;
    }

    public long nextRunDay() {
        return nextRunDay;
    }

    public String reason() {
        return reason;
    }

    // Advances by whole intervals until the next run lies after the current day.
    public void scheduleNext(long currentDay) {
        // The do-while always advances at least once, even if the run day was already in the
        // future. With next 10, interval 7 and current day 24, it steps to 17 and 24 and stops at
        // 31, so several passed intervals collapse into one jump.
        do {
            nextRunDay += intervalDays;
        } while (nextRunDay <= currentDay);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Id", id);
        tag.m_128379_("BusinessSource", businessSource);
        tag.m_128362_("SourceId", sourceId);
        tag.m_128379_("BusinessTarget", businessTarget);
        tag.m_128362_("TargetId", targetId);
        tag.m_128356_("AmountCents", amountCents);
        tag.m_128405_("IntervalDays", intervalDays);
        tag.m_128356_("NextRunDay", nextRunDay);
        tag.m_128359_("Reason", reason);
        return tag;
    }

    /**
     * An interval read back as below 1 is raised to 1 by the constructor. legacyEuroAmount marks a
     * save whose amount was stored in whole euros, converted to cents here.
     */
    public static StandingOrder load(CompoundTag tag, boolean legacyEuroAmount) {
        return new StandingOrder(
                tag.m_128451_("Id"),
                tag.m_128471_("BusinessSource"),
                tag.m_128342_("SourceId"),
                tag.m_128471_("BusinessTarget"),
                tag.m_128342_("TargetId"),
                legacyEuroAmount ? MoneyUtil.eurosToCents(tag.m_128454_("AmountCents")) : tag.m_128454_("AmountCents"),
                tag.m_128451_("IntervalDays"),
                tag.m_128454_("NextRunDay"),
                tag.m_128461_("Reason"));
    }
}
