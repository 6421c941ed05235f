/*
 * Converts between cent amounts and euro text: it formats with a comma and an EUR suffix, and it
 * parses lenient user input into cents.
 */
package de.obnevio.bankmod;

import java.util.Locale;

public final class MoneyUtil {
    private MoneyUtil() {
    }

    /**
     * Formats the absolute value and then prefixes the sign, so -1234 becomes -12,34 EUR and 5
     * becomes 0,05 EUR.
     */
    public static String format(long amountCents) {
        long abs = Math.abs(amountCents);
        long euros = abs / 100;
        long cents = abs % 100;
        String formatted = String.format(Locale.ROOT, "%d,%02d EUR", euros, cents);
        return amountCents < 0 ? "-" + formatted : formatted;
    }

    // Returns 0 for anything that is not a non-negative amount with at most two decimals.
    public static long parseEuroToCents(String input) {
        if (input == null) {
            return 0L;
        }
        // Currency markers and spaces are stripped and the comma becomes a dot, so "12,5 EUR" is
        // parsed as "12.5".
        String normalized = input.trim()
                .replace("EUR", "")
                .replace("eur", "")
                .replace("\u20ac", "")
                .replace(" ", "")
                .replace(',', '.');
        if (normalized.isBlank() || normalized.startsWith("-")) {
            return 0L;
        }

        int dot = normalized.indexOf('.');
        if (dot < 0) {
            return parseWholeEuros(normalized);
        }

        String eurosPart = normalized.substring(0, dot);
        String centsPart = normalized.substring(dot + 1);
        // A third decimal or a second separator rejects the input, as with "1.234" or "1.2.3".
        if (centsPart.length() > 2 || normalized.indexOf('.', dot + 1) >= 0) {
            return 0L;
        }
        try {
            long euros = eurosPart.isBlank() ? 0L : Long.parseLong(eurosPart);
            // One decimal digit means tenths: "12.5" gives 1200 + 50 = 1250 cents, and ".5" gives
            // 50.
            long cents = centsPart.isBlank() ? 0L : Long.parseLong(centsPart.length() == 1 ? centsPart + "0" : centsPart);
            // Overflow throws ArithmeticException and maps to 0, like any malformed number.
            return Math.addExact(Math.multiplyExact(euros, 100L), cents);
        } catch (ArithmeticException | NumberFormatException ex) {
            return 0L;
        }
    }

    private static long parseWholeEuros(String input) {
        try {
            return Math.multiplyExact(Long.parseLong(input), 100L);
        } catch (ArithmeticException | NumberFormatException ex) {
            return 0L;
        }
    }

    /**
     * Unlike the parser, this throws ArithmeticException on overflow instead of returning 0.
     */
    public static long eurosToCents(long euros) {
        return Math.multiplyExact(euros, 100L);
    }
}
