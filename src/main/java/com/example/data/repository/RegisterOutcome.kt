/*
 * Registration either signs the user in or asks for an OTP.
 */
package com.example.data.repository

import com.example.domain.model.UserProfile

sealed class RegisterOutcome {
    data class Authenticated(val user: UserProfile) : RegisterOutcome()

    data class OtpRequired(val phoneE164: String) : RegisterOutcome()
}
