/*
 * Models a named box, bound to one dimension, between two corner block positions, with a vault
 * balance that can be deposited to and withdrawn from. A zone can be tested for whether it
 * contains a position, and can be saved to or loaded from a CompoundTag. Only the vault balance
 * changes after construction, and loading goes back through the constructor.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class BankZone {
    private final String id;
    private final String name;
    private final String dimension;
    private final BlockPos pos1;
    private final BlockPos pos2;
    /**
     * The vault balance is never negative: the constructor clamps it to zero and withdrawVault
     * refuses amounts above it.
     */
    private long vaultCash;

    public BankZone(String id, String name, String dimension, BlockPos pos1, BlockPos pos2, long vaultCash) {
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.vaultCash = Math.max(0L, vaultCash);
    }

    public String id() {
        return this.id;
    }

    public String name() {
        return this.name;
    }

    public String dimension() {
        return this.dimension;
    }

    public long vaultCash() {
        return this.vaultCash;
    }

    public void depositVault(long amount) {
        // Non-positive amounts, and amounts that would push the balance past Long.MAX_VALUE, are
        // ignored with no signal; with the balance at Long.MAX_VALUE - 5, depositing 10 changes
        // nothing.
        if (amount > 0L && Long.MAX_VALUE - this.vaultCash >= amount) {
            this.vaultCash += amount;
        }
    }

    public boolean withdrawVault(long amount) {
        if (amount <= 0L || this.vaultCash < amount) {
            return false;
        }
        this.vaultCash -= amount;
        return true;
    }

    public boolean contains(String checkDimension, BlockPos pos) {
        if (!this.dimension.equals(checkDimension)) {
            return false;
        }
        // The corners may come in any order, so each axis is sorted into a min and a max, and the
        // bounds are inclusive; corners (10,64,-5) and (0,70,5) give ranges 0..10, 64..70 and
        // -5..5, so (10,70,0) counts as inside.
        int minX = Math.min(this.pos1.m_123341_(), this.pos2.m_123341_());
        int maxX = Math.max(this.pos1.m_123341_(), this.pos2.m_123341_());
        int minY = Math.min(this.pos1.m_123342_(), this.pos2.m_123342_());
        int maxY = Math.max(this.pos1.m_123342_(), this.pos2.m_123342_());
        int minZ = Math.min(this.pos1.m_123343_(), this.pos2.m_123343_());
        int maxZ = Math.max(this.pos1.m_123343_(), this.pos2.m_123343_());
        return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", this.id);
        tag.m_128359_("Name", this.name);
        tag.m_128359_("Dimension", this.dimension);
        tag.m_128356_("Pos1", this.pos1.m_121878_());
        tag.m_128356_("Pos2", this.pos2.m_121878_());
        tag.m_128356_("VaultCash", this.vaultCash);
        return tag;
    }

    public static BankZone load(CompoundTag tag) {
        return load(tag, false);
    }

    /**
     * When the flag is set, the stored VaultCash is passed through MoneyUtil.eurosToCents;
     * otherwise it is read as-is, and in both cases a negative result is clamped to zero by the
     * constructor.
     */
    public static BankZone load(CompoundTag tag, boolean legacyEuroVaultCash) {
        return new BankZone(
                tag.m_128461_("Id"),
                tag.m_128461_("Name"),
                tag.m_128461_("Dimension"),
                BlockPos.m_122022_(tag.m_128454_("Pos1")),
                BlockPos.m_122022_(tag.m_128454_("Pos2")),
                legacyEuroVaultCash ? MoneyUtil.eurosToCents(tag.m_128454_("VaultCash")) : tag.m_128454_("VaultCash"));
    }
}
