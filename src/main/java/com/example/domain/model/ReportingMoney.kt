/*
 * Converts between integer minor-unit amounts and reporting text. formatReportingMoney renders a
 * signed BigInteger with thousands separators and the currency label. parseReportingCost turns
 * typed input, including Persian or Arabic-Indic digits, into a Long amount in minor units, or
 * null when the input is rejected.
 */
package com.example.domain.model

import java.math.BigInteger

/** Formats a signed integer minor-unit amount as a locale-stable reporting string. */
fun formatReportingMoney(amount: BigInteger, currency: Currency): String {
    // Splits the absolute value so the sign is written only once; with a factor of 100, -123456
    // splits into 1234 and 56.
    val wholeAndFraction = amount.abs().divideAndRemainder(BigInteger.valueOf(currency.minorFactor))
    val whole = wholeAndFraction[0]
    val fraction = wholeAndFraction[1]
    // Groups from the right: 1234567 is reversed, chunked in threes and reversed back to
    // 1,234,567.
    val wholeText = whole.toString()
        .reversed()
        .chunked(3)
        .joinToString(",")
        .reversed()
    // A zero remainder drops the decimals, so 500 with a factor of 100 prints as 5.
    val fractionText = if (fraction.signum() == 0) "" else ".${fraction.toString().padStart(2, '0')}"
    val signText = if (amount.signum() < 0) "-" else ""
    return "$signText$wholeText$fractionText ${currency.symbolLabel}"
}

/** Parses a number with optional Persian/Arabic digits into integer minor units. */
fun parseReportingCost(input: String, currency: Currency): Long? {
    val raw = input.trim()
    if (raw.isEmpty() || raw.length > 32) {
        return null
    }
    val normalized = raw
        .map { character ->
            val code = character.code
            when {
                // Both the ASCII dot and the Arabic decimal separator become '.', and both digit
                // ranges map to ASCII digits.
                character == '.' || code == 0x066B -> '.'
                code in 0x06F0..0x06F9 -> ('0' + (code - 0x06F0))
                code in 0x0660..0x0669 -> ('0' + (code - 0x0660))
                else -> character
            }
        }
        .joinToString("")

    // Only USD accepts a fraction, and at most two digits of it.
    val pattern = if (currency == Currency.USD) {
        Regex("[0-9]+(?:\\.[0-9]{1,2})?")
    } else {
        Regex("[0-9]+")
    }
    if (!pattern.matches(normalized)) {
        return null
    }

    val parts = normalized.split('.')
    val whole = parts.first().toBigIntegerOrNull() ?: return null
    val fraction = when (parts.getOrNull(1)) {
        null -> "0"
        else -> parts[1].padEnd(2, '0')
    }
    val fractionMinor = fraction.toBigInteger()
    val minorFactor = BigInteger.valueOf(currency.minorFactor)
    val totalMinor = whole.multiply(minorFactor).add(fractionMinor)
    // Totals beyond the Long range return null instead of overflowing.
    return if (totalMinor <= BigInteger.valueOf(Long.MAX_VALUE)) totalMinor.toLong() else null
}
