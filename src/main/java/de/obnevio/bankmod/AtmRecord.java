/*
 * Tracks one placed cash machine: where it stands, which bank owns it, the cash it holds against a
 * target, and who last moved cash and when. status sorts the fill ratio into four bands that
 * decide the warning text. save and load convert the record to and from a compound tag, and load
 * can convert stored euro amounts to cents.
 */
package de.obnevio.bankmod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class AtmRecord {
	public enum Status {
		GREEN,
		YELLOW,
		LOW_CASH,
		OVERFILLED
	}

	private final String id;
	private final String dimension;
	private final BlockPos pos;
	/**
	 * Default bank id, restored by setBankId and load whenever the given id is null or blank.
	 */
	private String bankId = "stadtbank";
	private long targetCash;
	private CashBundle cash;
	private long lastRefillTime;
	private long lastEmptiedTime;
	private long lastMovedAmount;
	private String lastEmployee = "-";
	private String state = "INTACT";

	public AtmRecord(String id, String dimension, BlockPos pos, long targetCash, CashBundle cash) {
		this.id = id;
		this.dimension = dimension;
		this.pos = pos;
		this.targetCash = targetCash;
		this.cash = cash;
	}

	public String id() {
		return id;
	}

	public String dimension() {
		return dimension;
	}

	public BlockPos pos() {
		return pos;
	}

	public String bankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId == null || bankId.isBlank() ? "stadtbank" : bankId;
	}

	public long targetCash() {
		return targetCash;
	}

	public CashBundle cash() {
		return cash;
	}

	public long cashValue() {
		return cash.totalValue();
	}

	/**
	 * A non-positive target yields 0.0, which status then reports as LOW_CASH.
	 */
	public double fillRatio() {
		return targetCash <= 0L ? 0.0D : (double)cashValue() / targetCash;
	}

	/**
	 * Same bands as AtmMenu.atmStatus: above 1.0 OVERFILLED, below 0.2 LOW_CASH, 0.2 to 0.5
	 * inclusive YELLOW, anything higher GREEN.
	 */
	public Status status() {
		double ratio = fillRatio();
		if (ratio > 1.0D) {
			return Status.OVERFILLED;
		}
		if (ratio < 0.2D) {
			return Status.LOW_CASH;
		}
		if (ratio <= 0.5D) {
			return Status.YELLOW;
		}
		return Status.GREEN;
	}

	/**
	 * Only OVERFILLED and LOW_CASH produce text; for LOW_CASH the percent is rounded, so 3000 cash
	 * against a 20000 target gives 15. GREEN and YELLOW give an empty component.
	 */
	public Component warningComponent() {
		return switch (status()) {
			case OVERFILLED -> Component.m_237110_("minebank.atm.warning.overfilled", id);
			case LOW_CASH -> Component.m_237110_("minebank.atm.warning.low_cash", id, Math.round(fillRatio() * 100.0D));
			default -> Component.m_237119_();
		};
	}

	/**
	 * Untranslated counterpart of warningComponent with the same cases.
	 */
	public String warning() {
		return switch (status()) {
			case OVERFILLED -> id + " enthält zu viel Bargeld.";
			case LOW_CASH -> id + " verfügt nur noch über " + Math.round(fillRatio() * 100.0D) + "% Bargeld.";
			default -> "";
		};
	}

	/**
	 * Stores wall-clock milliseconds; the refill flag picks which timestamp changes, and the other
	 * keeps its earlier value.
	 */
	public void markMoved(long amount, String playerName, boolean refill) {
		lastMovedAmount = amount;
		lastEmployee = playerName;
		if (refill) {
			lastRefillTime = System.currentTimeMillis();
		} else {
			lastEmptiedTime = System.currentTimeMillis();
		}
	}

	public long lastMovedAmount() {
		return lastMovedAmount;
	}

	public String lastEmployee() {
		return lastEmployee;
	}

	public long lastRefillTime() {
		return lastRefillTime;
	}

	public long lastEmptiedTime() {
		return lastEmptiedTime;
	}

	public String state() {
		return state;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("Id", id);
		tag.m_128359_("Dimension", dimension);
		tag.m_128356_("Pos", pos.m_121878_());
		tag.m_128359_("BankId", bankId);
		tag.m_128356_("TargetCash", targetCash);
		tag.m_128365_("Cash", cash.save());
		tag.m_128356_("LastRefillTime", lastRefillTime);
		tag.m_128356_("LastEmptiedTime", lastEmptiedTime);
		tag.m_128356_("LastMovedAmount", lastMovedAmount);
		tag.m_128359_("LastEmployee", lastEmployee);
		tag.m_128359_("State", state);
		return tag;
	}

	public static AtmRecord load(CompoundTag tag) {
		return load(tag, false);
	}

	public static AtmRecord load(CompoundTag tag, boolean legacyEuroValues) {
		// With legacyEuroValues the target cash and the last moved amount go through
		// MoneyUtil.eurosToCents, and the flag is passed on to CashBundle.load; timestamps are
		// read unchanged. load(tag) treats stored amounts as cents.
		AtmRecord record = new AtmRecord(tag.m_128461_("Id"), tag.m_128461_("Dimension"), BlockPos.m_122022_(tag.m_128454_("Pos")), legacyEuroValues ? MoneyUtil.eurosToCents(tag.m_128454_("TargetCash")) : tag.m_128454_("TargetCash"), CashBundle.load(tag.m_128469_("Cash"), legacyEuroValues));
		record.bankId = tag.m_128461_("BankId").isBlank() ? "stadtbank" : tag.m_128461_("BankId");
		record.lastRefillTime = tag.m_128454_("LastRefillTime");
		record.lastEmptiedTime = tag.m_128454_("LastEmptiedTime");
		record.lastMovedAmount = legacyEuroValues ? MoneyUtil.eurosToCents(tag.m_128454_("LastMovedAmount")) : tag.m_128454_("LastMovedAmount");
		// Blank or missing strings fall back to the same defaults the fields start with.
		record.lastEmployee = tag.m_128461_("LastEmployee").isBlank() ? "-" : tag.m_128461_("LastEmployee");
		record.state = tag.m_128461_("State").isBlank() ? "INTACT" : tag.m_128461_("State");
		return record;
	}
}
