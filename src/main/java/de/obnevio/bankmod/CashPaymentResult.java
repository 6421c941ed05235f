/*
 * Carries the outcome of a cash payment into a business account: the success flag, the message,
 * the account ID, and the requested, paid and change amounts in cents. The factories fill in the
 * message, and messageComponent turns known messages into translation keys.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public record CashPaymentResult(boolean success, String message, UUID businessAccountId, long amountCents, long paidCents, long changeCents) {
	public Component messageComponent() {
		if (message == null) return Component.m_237119_();
		// Matching uses the exact message text. Any other text is shown literally, so a message
		// changed elsewhere without updating this switch loses its translation.
		String key = switch (message) {
			case "Barzahlung erfolgreich." -> "minebank.cash.payment.success";
			case "Spieler nicht gefunden." -> "minebank.cash.payment.player_missing";
			case "Firmenkonto nicht gefunden." -> "minebank.cash.payment.business_missing";
			case "Betrag ist ungültig." -> "minebank.cash.payment.invalid_amount";
			case "Firmenkonto kann den Betrag nicht aufnehmen." -> "minebank.cash.payment.capacity";
			case "Nicht genug passendes Bargeld oder kein Platz für Wechselgeld." -> "minebank.cash.payment.change_space";
			case "Bargeld konnte nicht entnommen werden." -> "minebank.cash.payment.take_failed";
			case "Firmenkonto konnte nicht gutgeschrieben werden." -> "minebank.cash.payment.credit_failed";
			default -> null;
		};
		return key == null ? Component.m_237113_(message == null ? "" : message) : Component.m_237115_(key);
	}

	public static CashPaymentResult success(UUID businessAccountId, long amountCents, long paidCents, long changeCents) {
		return new CashPaymentResult(true,"Barzahlung erfolgreich.",businessAccountId,amountCents,paidCents,changeCents);
	}

	/**
	 * A failure always reports zero paid and zero change.
	 */
	public static CashPaymentResult failure(UUID businessAccountId, long amountCents, String message) {
		return new CashPaymentResult(false,message,businessAccountId,amountCents,0,0);
	}
}
