/*
 * Rotates an operator's TOTP factor against a gateway in three calls. start enrolls a pending
 * factor only while the old one is verified. verifyReplacement submits a six-digit code, and its
 * returned VerifiedReplacement is the token retirePrevious needs to unenroll the old factor.
 * abandon removes an unverified pending factor instead, and every step re-reads the gateway's
 * factor list.
 */
package com.example.data.remote

/**
 * Server-verified rotation of the operator's TOTP factor.
 *
 * The replacement must be proven verified before the previous factor is removed.
 */
class AdminTotpRotation(private val gateway: AdminTotpGateway) {
    /** Replacement authenticator whose six-digit code has already been accepted. */
    class VerifiedReplacement(
        val previousId: String,
        val replacementId: String,
    )

    /** Factors the gateway currently reports as verified. */
    suspend fun verifiedFactors(): List<RotationFactor> =
        gateway.factors().filter { it.verified }

    /** Starts a replacement only while its proven predecessor is still enrolled. */
    suspend fun start(previousId: String): PendingRotationFactor {
        check(verifiedFactors().any { it.id == previousId })
        return gateway.enroll()
    }

    /**
     * Promotes only a factor returned by the server as verified.
     */
    suspend fun verifyReplacement(
        previousId: String,
        pendingId: String,
        code: String,
    ): VerifiedReplacement {
        require(previousId != pendingId)
        require(Regex("[0-9]{6}").matches(code))
        gateway.verify(pendingId, code)
        // Success is judged from the refreshed factor list, not from the verify call, so a verify
        // that returns without the factor being verified fails here with IllegalStateException.
        check(verifiedFactors().any { it.id == pendingId })
        return VerifiedReplacement(previousId, pendingId)
    }

    /** Discards an unverified pending factor while the previous one is still verified. */
    suspend fun abandon(previousId: String, pendingId: String) {
        require(previousId != pendingId)
        val factors = gateway.factors()
        // Both guards return silently, so abandoning twice, or after the pending factor was
        // verified, does nothing.
        if (factors.none { it.id == previousId && it.verified }) return
        if (factors.none { it.id == pendingId && !it.verified }) return
        gateway.unenroll(pendingId)
    }

    /**
     * Unenrolls the predecessor once the replacement is verified, then confirms the
     * replacement is still verified and the predecessor is gone.
     */
    suspend fun retirePrevious(proof: VerifiedReplacement) {
        check(proof.replacementId != proof.previousId)
        val factors = verifiedFactors()
        check(factors.any { it.id == proof.replacementId })
        // Skipping unenroll when the predecessor is already gone lets a retry after a partial
        // failure still reach the final checks.
        if (factors.any { it.id == proof.previousId }) {
            gateway.unenroll(proof.previousId)
        }
        val remaining = verifiedFactors()
        check(remaining.any { it.id == proof.replacementId })
        check(remaining.none { it.id == proof.previousId })
    }
}
