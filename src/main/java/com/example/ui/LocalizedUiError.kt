/*
 * Decides whether an exception's message is shown as-is or replaced by the fallback.
 */
package com.example.ui

import com.example.domain.model.SmsVerificationUnavailableException

/** Shows the error's own message only when it is short, single-line Persian text without stray Latin words; otherwise [fallback]. */
fun localizedUiError(error: Throwable, fallback: String = "عملیات انجام نشد. دوباره تلاش کنید."): String {
    // Any other exception type always yields the fallback.
    if (error !is IllegalArgumentException && error !is IllegalStateException && error !is SmsVerificationUnavailableException) {
        return fallback
    }
    val raw = error.message?.trim() ?: return fallback
    if (raw.length !in 2..220) return fallback
    if (raw.any { it == '\n' || it == '\r' || it.isISOControl() }) return fallback
    if (!raw.any { it.code in 0x0600..0x06FF }) return fallback
    // Listed tokens are stripped only for the Latin-letter test, so messages naming them still
    // pass; the unstripped text is returned.
    val scrubbedForLatin = raw.replace(Regex("""\b(?:AFN|USD|TOMAN|NetPlus|ArianaGame|UC|SMS)\b"""), "")
    if (scrubbedForLatin.any { it in 'a'..'z' || it in 'A'..'Z' }) return fallback
    return raw
}
