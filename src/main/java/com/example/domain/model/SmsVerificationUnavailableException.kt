/*
 * An IllegalStateException subtype that carries the normalized E.164 phone number alongside its
 * message.
 */
package com.example.domain.model

class SmsVerificationUnavailableException(
    val normalizedPhoneE164: String,
    message: String,
) : IllegalStateException(message)
