/*
 * Decides when to retry on the legacy admin balance RPC, strips the currency key for that retry,
 * and builds a deterministic SHA-256 fingerprint of a balance-change request's fields, so
 * identical inputs always give the same hash.
 */
package com.example.data.remote

import java.security.MessageDigest
import kotlinx.serialization.json.JsonObject

// Fall back to the legacy RPC only when Google is off and the server reports
// the parameterised RPC as absent (PGRST202).
internal fun allowLegacyAdminBalanceFallback(
    googleEnabled: Boolean,
    postgrestCode: String?
): Boolean = !googleEnabled && postgrestCode == "PGRST202"

// The legacy fallback payload is sent without p_expected_currency.
internal fun legacyAdminBalancePayload(quoted: JsonObject): JsonObject =
    JsonObject(quoted.filterKeys { it != "p_expected_currency" })

// SHA-256 over the length-prefixed fields, as lower-case hex.
internal fun adminBalanceIntentHash(
    userId: String,
    amountMinor: Long,
    isCredit: Boolean,
    reference: String,
    notes: String,
    expectedCurrency: String
): String {
    val parts = listOf(userId, amountMinor.toString(), isCredit.toString(), reference, notes, expectedCurrency)
    // Length prefixes keep field boundaries unambiguous: ("ab","c") gives "2:ab1:c" but ("a","bc")
    // gives "1:a2:bc". Length counts UTF-16 chars, not bytes.
    val preimage = parts.joinToString(separator = "") { part -> "${part.length}:$part" }
    val digest = MessageDigest.getInstance("SHA-256").digest(preimage.toByteArray(Charsets.UTF_8))
    // Masking with 0xFF stops negative bytes from sign-extending, so each byte gives exactly two
    // hex digits.
    return digest.joinToString("") { byte -> "%02x".format(byte.toInt() and 0xFF) }
}
