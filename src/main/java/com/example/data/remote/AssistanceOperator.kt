/*
 * Suspend operations for identity assistance: reading the request queue, checking, enrolling and
 * verifying MFA, then issuing activation codes by invitation, by recovery, or by approving or
 * rejecting a queued request. Every code-issuing call carries an identity-verified flag, and
 * prefersManagerInitiation is a plain property, not a suspend call.
 */
package com.example.data.remote

import com.example.domain.model.Currency

/**
 * Contract for the identity-assistance capability.
 */
interface AssistanceOperator {
    suspend fun list(): AssistanceQueue
    suspend fun mfaStatus(): AssistanceMfaStatus
    suspend fun enroll(): AssistanceMfaEnrollment
    suspend fun verify(factorId: String, code: String)
    suspend fun inviteVerified(
        phone: String,
        name: String,
        currency: Currency,
        identityVerified: Boolean
    ): AssistanceActivation
    suspend fun initiateVerifiedRecovery(phone: String, identityVerified: Boolean): AssistanceActivation
    suspend fun review(id: String, approve: Boolean, identityVerified: Boolean): AssistanceActivation?
    val prefersManagerInitiation: Boolean
}
