/*
 * Declares suspend operations on the admin's TOTP factors, so callers must invoke them from a
 * coroutine.
 */
package com.example.data.remote

/** Operations on the admin's TOTP factors: listing, enrolling, verifying and removing them. */
interface AdminTotpGateway {
    suspend fun factors(): List<RotationFactor>
    suspend fun enroll(): PendingRotationFactor
    /**
     * Takes the factor id together with the code to check against it.
     */
    suspend fun verify(id: String, code: String)
    suspend fun unenroll(id: String)
}
