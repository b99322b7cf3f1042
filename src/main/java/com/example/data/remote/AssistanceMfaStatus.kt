/*
 * Reports whether MFA is verified, plus the known factors.
 */
package com.example.data.remote

data class AssistanceMfaStatus(
    val verified: Boolean,
    val factors: List<AssistanceFactor>
)
