/*
 * Refreshes the signed-in user's profile from the remote source and caches it through the DAO,
 * falling back to the cached row on some failures. A fetched profile is written locally before any
 * gate check, so the cache is updated even when the method later returns early. The hosted
 * currency gate and the preferences store then decide whether the user proceeds. Only a READY
 * outcome reaches the order, wallet, ledger, deposit, notification and admin syncs, which run in a
 * fixed order.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.UserEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.HostedCurrencyGate
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanApiException
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseProfileDto
import com.example.data.remote.hostedCurrencyGate
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    val remote: JahanRemoteDataSource
) {
    // Loads the signed-in user from Supabase, caches it locally and runs the follow-up sync steps.
    private suspend fun syncAuthenticatedUserFromSupabase(
        uid: String, 
        includeAdmin: Boolean = true,
        allowCachedOnError: Boolean = true,
        alreadyFetched: SupabaseProfileDto? = null
    ): UserProfile? {
        // A caller-supplied alreadyFetched profile skips the network call but still goes through
        // the active check and the gate below.
        val dto = alreadyFetched ?: try {
            remote.fetchProfile(uid)
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so coroutine cancellation is not
            // turned into a fallback.
            throw e
        } catch (error: Exception) {
            // HTTP 401/403 means auth is not valid; never fall back to a cached identity.
            val statusCode = (error as? JahanApiException)?.statusCode
            // Non-API errors give a null statusCode, so they also use the cache. This path returns
            // early without logout or syncs, and yields null if no cached row exists.
            if (allowCachedOnError && statusCode != 401 && statusCode != 403) return dao.getUserById(uid)?.toDomain()
            null
        }

        // dto is null here only when fallback was disallowed or the status was 401/403.
        if (dto == null || !dto.isActive) {
            logout()
            return null
        }

        val now = System.currentTimeMillis()
        // The password is stored blank, and createdAt records the local write time.
        val entity = UserEntity(
            id = dto.id,
            fullName = dto.fullName,
            phone = dto.phone,
            email = dto.email,
            password = "",
            role = dto.role,
            currency = dto.currency,
            isActive = dto.isActive,
            avatarUrl = dto.avatarUrl,
            createdAt = now
        )
        dao.insertUser(entity)

        // Owner-bootstrap admins skip the hosted currency gate and the follow-up syncs.
        if (dto.role == "admin") {
            val sessionUser = JahanApi.currentUserOrNull()
            // Comparing the string form accepts both a boolean true and the text "true".
            if (sessionUser?.appMetadata?.get("owner_bootstrap")?.toString() == "true") {
                return entity.toDomain()
            }
        }

        // The hosted currency gate decides whether the profile may proceed to a full sync.
        val verifiedSessionForDecision = remote.hostedSessionIncludesGoogle(uid)
        when (hostedCurrencyGate(dto, verifiedSessionForDecision)) {
            HostedCurrencyGate.SELECT -> {
                prefs.updateVerifiedHostedCurrencyState(uid, false)
                return entity.toDomain()
            }
            HostedCurrencyGate.UNCONFIRMED -> {
                // Without a confirmed currency scope, drop the current user instead of syncing.
                val localPreferences = prefs.preferences.first()
                if (localPreferences.currentUserId == uid) {
                    prefs.setCurrentUser(null, false)
                }
                return null
            }
            HostedCurrencyGate.READY -> Unit
        }

        syncUserOrdersAndWallet(uid)
        // A null pending flag does not qualify. The verified state is set true only on a currency
        // match and a matching session, and is otherwise left unchanged.
        if (dto.currencySelectionPending == false) {
            val storedWallet = dao.getWalletByUserId(uid)
            if (storedWallet?.currency == dto.currency && remote.currentHostedSessionUserId() == uid) {
                prefs.updateVerifiedHostedCurrencyState(uid, true)
            }
        }
        syncUserLedger(uid)
        syncUserDeposits(uid)
        syncNotifications(uid)
        // Admin datasets sync only for an active ADMIN role with a verified assistance session,
        // and only when includeAdmin is set.
        if (includeAdmin && UserRole.fromDb(dto.role) == UserRole.ADMIN && dto.isActive &&
            AccountAssistanceOperator(uid).hasVerifiedSession()
        ) {
            syncAdminDatasets()
        }
        return entity.toDomain()
    }

}
