/*
 * Turns free-form phone input into Afghan mobile E.164 form and checks email syntax. Normalization
 * maps Eastern Arabic digits to ASCII and drops separators. It then removes country and trunk
 * prefixes and checks the result against one pattern.
 */
package com.example.domain.model

import android.util.Patterns

object AfghanPhoneUtils {
    /**
     * Accepts +93, then 7, then exactly eight more digits.
     */
    private val AFGHAN_E164_REGEX = Regex("^\\+937[0-9]{8}$")

    fun toAsciiDigits(input: String): String {
        val out = StringBuilder(input.length)
        for (ch in input) {
            val code = ch.code
            when {
                // Arabic-Indic digits U+0660 to U+0669 map to ASCII 0 to 9.
                code in 0x0660..0x0669 -> out.append('0' + (code - 0x0660))
                // Extended Arabic-Indic digits U+06F0 to U+06F9 map the same way.
                code in 0x06F0..0x06F9 -> out.append('0' + (code - 0x06F0))
                else -> out.append(ch)
            }
        }
        return out.toString()
    }

    fun normalizeToE164(rawInput: String): String {
        return tryNormalizeToE164(rawInput)
            ?: throw IllegalArgumentException("شماره موبایل معتبر افغانستان وارد کنید (مثال: 0700123456 یا +93700123456).")
    }

    fun tryNormalizeToE164(rawInput: String): String? {
        val ascii = toAsciiDigits(rawInput).trim()
        var cleaned = ascii.replace(Regex("[\\s\\-().]"), "")
        if (cleaned.isEmpty()) return null

        cleaned = when {
            cleaned.startsWith("+93") -> cleaned.removePrefix("+93").removePrefix("0")
            cleaned.startsWith("0093") -> cleaned.removePrefix("0093").removePrefix("0")
            // The length check keeps short inputs starting with 93 as they are. For example,
            // 93700123456 becomes 700123456.
            cleaned.startsWith("93") && cleaned.length >= 11 -> cleaned.removePrefix("93").removePrefix("0")
            cleaned.startsWith("0") -> cleaned.removePrefix("0")
            else -> cleaned
        }

        // Any leftover non-digit, such as an inner plus sign, rejects the input.
        if (cleaned.any { !it.isDigit() }) return null

        // Example: "0700 123-456" becomes 700123456, which gives +93700123456.
        val e164 = "+93$cleaned"
        return if (AFGHAN_E164_REGEX.matches(e164)) e164 else null
    }

    fun isValidEmail(rawInput: String): Boolean {
        val t = rawInput.trim()
        // Requires an @ sign as well as a match with the Android email pattern.
        return t.contains("@") && Patterns.EMAIL_ADDRESS.matcher(t).matches()
    }
}
