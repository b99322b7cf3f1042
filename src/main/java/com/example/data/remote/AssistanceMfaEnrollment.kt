/*
 * Pairs an enrolled MFA factor with the secret issued for it.
 */
package com.example.data.remote

data class AssistanceMfaEnrollment(
    val factor: AssistanceFactor,
    val secret: String
)
