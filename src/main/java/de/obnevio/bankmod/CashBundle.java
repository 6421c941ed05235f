/*
 * Counts cash pieces for each fixed denomination in cents, and offers exact per-denomination add
 * and remove, whole-bundle merging and virtual operations that re-split a total into the fewest
 * pieces. greedyPlan and greedyUpTo pick pieces from an available bundle, largest first. save and
 * load map each count to a per-denomination tag key, and load also reads older key layouts.
 */
package de.obnevio.bankmod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class CashBundle {
	/**
	 * Kept in descending order, which the greedy loops depend on. A value not in this list is
	 * ignored by get, add and remove.
	 */
	public static final int[] VALUES = {50_000, 20_000, 10_000, 5_000, 2_000, 1_000, 500, 200, 100, 50, 20, 10, 5, 2, 1};

	private static final int[] LEGACY_EURO_VALUES = {500, 200, 100, 50, 20, 10, 5};
	private final long[] counts = new long[VALUES.length];

	public long get(int value) {
		int index = indexOf(value);
		return index < 0 ? 0 : counts[index];
	}

	public void add(int value, long amount) {
		int index = indexOf(value);
		// Unknown values, non-positive amounts and additions that would overflow a long are
		// dropped without notice.
		if (index < 0 || amount <= 0 || Long.MAX_VALUE - counts[index] < amount) return;
		counts[index] += amount;
	}

	public boolean remove(int value, long amount) {
		int index = indexOf(value);
		if (index < 0 || amount <= 0 || counts[index] < amount) return false;
		counts[index] -= amount;
		return true;
	}

	public void add(CashBundle other) {
		for (int value : VALUES) add(value, other.get(value));
	}

	public CashBundle copy() {
		CashBundle result = new CashBundle();
		result.add(this);
		return result;
	}

	/**
	 * Every denomination is checked before anything is taken, so a failed removal leaves the
	 * bundle unchanged.
	 */
	public boolean remove(CashBundle required) {
		for (int value : VALUES) {
			if (get(value) < required.get(value)) return false;
		}
		for (int value : VALUES) {
			remove(value, required.get(value));
		}
		return true;
	}

	public void clear() {
		for (int i = 0; i < counts.length; i++) counts[i] = 0;
	}

	/**
	 * Replaces the contents with a greedy split. For example, 1,234 becomes 1×1,000, 1×200, 1×20,
	 * 1×10 and 2×2.
	 */
	public void setVirtualValue(long value) {
		clear();
		if (value <= 0) return;
		long remaining = value;
		for (int note : VALUES) {
			long required = remaining / note;
			if (required > 0) {
				add(note, required);
				remaining -= required * note;
			}
		}
	}

	public void addVirtualValue(long amount) {
		if (amount <= 0) return;
		// The total is re-split, so the pieces held before are not kept.
		setVirtualValue(totalValue() + amount);
	}

	public boolean removeVirtualValue(long amount) {
		if (amount <= 0 || amount > totalValue()) return false;
		setVirtualValue(totalValue() - amount);
		return true;
	}

	public long totalValue() {
		long sum = 0;
		for (int i = 0; i < VALUES.length; i++) {
			// The exact math throws ArithmeticException on overflow instead of wrapping.
			sum = Math.addExact(sum, Math.multiplyExact(counts[i], VALUES[i]));
		}
		return sum;
	}

	public boolean isEmpty() {
		return totalValue() <= 0;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		for (int value : VALUES) tag.m_128356_("Cash" + value, get(value));
		return tag;
	}

	public static CashBundle load(CompoundTag tag) {
		return load(tag,false);
	}

	public static CashBundle load(CompoundTag tag, boolean legacyEuroWallet) {
		CashBundle bundle = new CashBundle();
		if (legacyEuroWallet) {
			// Legacy wallets stored whole-euro note counts under "Note" keys
			for (int oldEuro : LEGACY_EURO_VALUES) {
				bundle.add((int) MoneyUtil.eurosToCents(oldEuro),tag.m_128454_("Note" + oldEuro));
			}
			return bundle;
		}
		for (int value : VALUES) {
			// When the "Cash" key is absent, the "Note" key for the same value is read, and a
			// missing key reads as 0.
			long count = tag.m_128441_("Cash" + value) ? tag.m_128454_("Cash" + value) : tag.m_128454_("Note" + value);
			bundle.add(value,count);
		}
		return bundle;
	}

	/**
	 * Returns null unless the largest-first pick hits the amount exactly, even when another mix
	 * would. For example, 60 with 1×50 and 3×20 available takes the 50, leaves 10 unpaid, and
	 * returns null.
	 */
	public static CashBundle greedyPlan(long amountCents, CashBundle available) {
		if (amountCents <= 0 || available.totalValue() < amountCents) return null;
		CashBundle result = new CashBundle();
		long remaining = amountCents;
		for (int value : VALUES) {
			long use = Math.min(available.get(value),remaining / value);
			if (use > 0) {
				result.add(value,use);
				remaining -= use * value;
			}
		}
		return remaining == 0 ? result : null;
	}

	/**
	 * Takes as much as fits without exceeding maxCents, and returns null when nothing fits.
	 */
	public static CashBundle greedyUpTo(long maxCents, CashBundle available) {
		if (maxCents <= 0) return null;
		CashBundle result = new CashBundle();
		long remaining = maxCents;
		for (int value : VALUES) {
			long use = Math.min(available.get(value),remaining / value);
			if (use > 0) {
				result.add(value,use);
				remaining -= use * value;
			}
		}
		return result.isEmpty() ? null : result;
	}

	public Component summaryComponent() {
		return isEmpty() ? Component.m_237115_("minebank.cash.empty") : Component.m_237113_(summary());
	}

	public String summary() {
		StringBuilder sb = new StringBuilder();
		for (int value : VALUES) {
			long count = get(value);
			if (count > 0) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(count).append("x ").append(MoneyUtil.format(value));
			}
		}
		// The literal "leer" is returned when no pieces are held.
		return sb.length() == 0 ? "leer" : sb.toString();
	}

	private static int indexOf(int value) {
		for (int i = 0; i < VALUES.length; i++) if (VALUES[i] == value) return i;
		return -1;
	}
}
