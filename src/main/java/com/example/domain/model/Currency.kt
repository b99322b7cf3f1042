/*
 * Holds the supported currencies with their minor-unit factors, and converts between stored Long
 * minor-unit amounts and display or input text. Formatting and parsing both branch on the enum.
 * AFN and TOMAN amounts are whole units, and USD amounts are cents. Because both `when` blocks are
 * exhaustive expressions, a new entry must be handled in each of them.
 */
package com.example.domain.model

import java.text.NumberFormat
import java.util.Locale

/**
 * Supported currencies. Amounts are stored as Long (no floating point) in the
 * selected currency's minor unit.
 */
enum class Currency(
    val code: String,
    val persianName: String,
    val symbolLabel: String,
    /** Multiplier converting a whole-unit value into minor units. */
    val minorFactor: Long,
) {
    AFN("AFN", "افغانی", "افغانی", 1L),
    USD("USD", "دالر آمریکا", "دالر", 100L),
    TOMAN("TOMAN", "تومان ایران", "تومان", 1L),
    ;

    companion object {
        /**
         * Matching ignores case. Null or unrecognised codes fall back to AFN rather than failing.
         */
        fun fromCode(raw: String?): Currency =
            entries.firstOrNull { it.code.equals(raw, ignoreCase = true) } ?: AFN
    }
}

/**
 * Render a Long minor-unit amount as a human string with Latin digits and grouping,
 * e.g. (1250000, AFN) -> "1,250,000 افغانی", (1250, USD) -> "12.50 دالر".
 */
fun formatCurrencyAmount(amountMinor: Long, currency: Currency, includePlusSign: Boolean = false): String {
    // A zero amount gets no sign even when includePlusSign is true.
    val signChar = if (amountMinor < 0) "-" else if (includePlusSign && amountMinor > 0) "+" else ""
    val absValue = kotlin.math.abs(amountMinor)

    val formatter = NumberFormat.getIntegerInstance(Locale.US)
    val numberPart = when (currency) {
        Currency.AFN, Currency.TOMAN -> formatter.format(absValue)
        Currency.USD -> {
            // USD is split into dollars and cents. For example, 1250 gives whole 12 and minor 50,
            // printed as "12.50". An amount of 1200 prints just "12" with no decimals.
            val whole = absValue / 100
            val minor = absValue % 100
            // padStart keeps single-digit cents two wide, so 1205 prints as "12.05".
            if (minor == 0L) formatter.format(whole) else "${formatter.format(whole)}.${minor.toString().padStart(2, '0')}"
        }
    }
    return "$signChar$numberPart ${currency.symbolLabel}"
}

/**
 * Parse a user-typed amount (whole units, up to 2 fractional digits for USD) into stored Long minor units.
 * Returns null if the input is blank, invalid or not positive, or if the fractional part has more than 2 digits (USD only).
 */
fun parseCurrencyInputToMinor(input: String, currency: Currency): Long? {
    // Grouping commas are stripped first, so "1,250" parses the same as "1250".
    val cleaned = input.trim().replace(",", "")
    if (cleaned.isEmpty()) return null
    return when (currency) {
        Currency.AFN, Currency.TOMAN -> {
            val value = cleaned.toLongOrNull() ?: return null
            if (value <= 0) null else value
        }
        Currency.USD -> {
            val parts = cleaned.split(".")
            if (parts.size > 2) return null
            // An empty whole part counts as zero, so ".5" is accepted.
            val whole = parts[0].ifEmpty { "0" }.toLongOrNull() ?: return null
            val fraction = if (parts.size == 2) {
                val fracStr = parts[1]
                if (fracStr.length > 2) return null
                // Padding on the right makes "1.5" mean 150 cents rather than 105.
                fracStr.padEnd(2, '0').toLongOrNull() ?: return null
            } else 0L
            // This bound ensures that whole * 100 + fraction cannot overflow Long.
            if (whole < 0 || whole > (Long.MAX_VALUE - fraction) / 100L) return null
            val total = whole * 100L + fraction
            if (total <= 0) null else total
        }
    }
}
