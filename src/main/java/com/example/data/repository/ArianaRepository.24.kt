/*
 * Creates the local user row for a newly provisioned account and returns it as a domain profile.
 * The row comes from the remote profile when that can be fetched, otherwise from values the caller
 * supplies. The row is inserted through the DAO before the per-user syncs run.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.UserEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseProfileDto
import com.example.domain.model.Currency
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import kotlinx.coroutines.delay

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource,
) {

    /**
     * Loads the profile of a newly provisioned user: fetches the remote profile (retrying once
     * after a short delay), stores a local entity built from it or from the given fallback values,
     * then syncs orders / wallet / ledger / deposits / notifications.
     */
    private suspend fun loadNewlyProvisionedProfile(
        uid: String,
        fallbackName: String,
        e164Phone: String,
        currency: Currency
    ): UserProfile {
        // An exception from fetchProfile and a null result both count as failure and trigger
        // exactly one retry after 200 ms; if the retry also fails, remoteProfile is null.
        val remoteProfile: SupabaseProfileDto? = runCatching { remote.fetchProfile(uid) }.getOrNull() ?: run {
            delay(200)
            runCatching { remote.fetchProfile(uid) }.getOrNull()
        }
        val now = System.currentTimeMillis()
        val localUser = if (remoteProfile != null) {
            UserEntity(
                id = remoteProfile.id,
                fullName = remoteProfile.fullName,
                phone = remoteProfile.phone.ifBlank { e164Phone },
                email = remoteProfile.email,
                defaultAddress = "",
                role = remoteProfile.role,
                currency = remoteProfile.currency,
                isActive = remoteProfile.isActive,
                avatarUrl = remoteProfile.avatarUrl,
                updatedAt = now
            )
        } else {
            // With no remote profile, the account is stored as an active customer with no email or
            // avatar, using the caller's name and currency code.
            UserEntity(
                id = uid,
                fullName = fallbackName,
                phone = e164Phone,
                email = "",
                defaultAddress = "",
                role = UserRole.CUSTOMER.dbValue,
                currency = currency.code,
                isActive = true,
                avatarUrl = null,
                updatedAt = now
            )
        }
        dao.insertUser(localUser)
        // The syncs use the uid argument, not remoteProfile.id, and run one after another; an
        // exception in any of them skips the later syncs and the return.
        syncUserOrdersAndWallet(uid)
        syncUserLedger(uid)
        syncUserDeposits(uid)
        syncNotifications(uid)
        // The returned profile is mapped from the stored entity, so it carries the phone fallback
        // and the updatedAt stamp.
        return localUser.toDomain()
    }
}
