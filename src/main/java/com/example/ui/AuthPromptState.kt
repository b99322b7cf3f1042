/*
 * Holds two optional phone strings for authentication prompts, both null by default.
 */
package com.example.ui

internal data class AuthPromptState(
    val pendingOtpPhone: String? = null,
    val smsUnavailablePhone: String? = null,
)
