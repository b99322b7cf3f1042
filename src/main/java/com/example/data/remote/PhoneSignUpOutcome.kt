/*
 * Sealed with exactly two cases, so exhaustive when expressions must handle Authenticated and
 * OtpRequired.
 */
package com.example.data.remote

sealed class PhoneSignUpOutcome {
    data class Authenticated(val userId: String) : PhoneSignUpOutcome()
    data class OtpRequired(val phoneE164: String) : PhoneSignUpOutcome()
}
