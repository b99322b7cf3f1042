/*
 * Adapts the shared client's TOTP factor operations to AdminTotpGateway for one expected user.
 * Every call first runs an identity and MFA check and fails without touching the client if that
 * check fails.
 */
package com.example.data.remote

import java.util.UUID

/**
 * Live [AdminTotpGateway] backed by the client's MFA operations. Before any MFA
 * call, [verifiedAuth] asserts the client is still signed in as the bound
 * account and has an active MFA session; otherwise the call fails.
 */
class SupabaseAdminTotpGateway(private val expectedUserId: String) : AdminTotpGateway {

    /** Returns the configured client after checking the signed-in identity and MFA state. */
    private fun verifiedAuth(): JahanApi {
        // Throws IllegalStateException when no client is configured. The check below throws the
        // same type on an identity or MFA mismatch.
        val client = JahanConfig.client ?: error("Required value was null.")
        check(client.currentUserOrNull()?.id == expectedUserId && client.mfaActive)
        return client
    }

    override suspend fun factors(): List<RotationFactor> {
        val client = verifiedAuth()
        // Only factors of type totp are returned, and a missing friendly name falls back to a
        // fixed label.
        return client.factors().filter { it.factorType == "totp" }.map {
            RotationFactor(it.id, it.friendlyName ?: "رمزساز نمونه", it.isVerified)
        }
    }

    override suspend fun enroll(): PendingRotationFactor {
        val client = verifiedAuth()
        // Eight characters of a random UUID keep names distinct across repeated enrollments.
        val name = "رمزساز نمونه " + UUID.randomUUID().toString().take(8)
        val enroll = client.enroll(name)
        return PendingRotationFactor(enroll.id, enroll.secret)
    }

    override suspend fun verify(id: String, code: String) {
        val client = verifiedAuth()
        client.verifyFactor(id, code)
        verifiedAuth()   // re-check identity and MFA state after verification
    }

    override suspend fun unenroll(id: String) {
        val client = verifiedAuth()
        client.unenroll(id)
    }
}
