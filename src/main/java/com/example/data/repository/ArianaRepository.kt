/*
 * Exposes stored preferences and a combined online flag, and prepares the signed-in state at
 * startup. Without a ready remote source it seeds local accounts and stamps the last sync time.
 * Otherwise it restores the hosted session, then either finishes sign-in when online or keeps or
 * clears the stored user when offline.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ArianaDao
import com.example.data.local.LocalAccounts
import com.example.data.local.LocalPreferences
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanRemoteDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val context: Context,
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    private val networkMonitor: NetworkMonitor,
    private val remote: JahanRemoteDataSource = JahanRemoteDataSource()
) {
    private val foregroundOrderArrivals = ManagerOrderArrivalTracker()

    val localPrefs: Flow<LocalPreferences> = prefs.preferences

    /**
     * When the device is online but manual offline mode is on, the flag is false unless offline
     * view mode is also on.
     */
    val isOnline: Flow<Boolean> = combine(networkMonitor.isDeviceOnline, prefs.preferences) { deviceOnline, p ->
        deviceOnline && !(p.isManualOfflineMode && !p.offlineViewMode)
    }

    /**
     * This is re-read on every access, so it follows remote readiness.
     */
    val backendMode: BackendMode
        get() = if (remote.isReady) BackendMode.LiveSupabase else BackendMode.LocalSandbox

    suspend fun initialize() {
        if (!remote.isReady) {
            LocalAccounts.seedIfEmpty(dao)
            prefs.setLastSync(System.currentTimeMillis())
            return
        }

        // A failed restore counts as no session and signs the user out.
        val hostedUserId = runCatching { remote.awaitRestoredSessionUserId() }.getOrNull()
        if (hostedUserId == null) {
            prefs.setCurrentUser(null, false)
            return
        }

        val hostedSessionIsGoogle = remote.hostedSessionIncludesGoogle(hostedUserId)
        val currentPrefs = prefs.preferences.first()
        val deviceOnline = isOnline.first()
        if (!deviceOnline) {
            // Offline: keep the stored session only if it matches the restored user and its currency state is settled.
            val sameSignedInAccount = currentPrefs.currentUserId == hostedUserId
            // Non-Google sessions pass regardless of the stored verification flag.
            val googleCurrencyVerified = !hostedSessionIsGoogle || currentPrefs.hostedCurrencyStateVerified
            if (!sameSignedInAccount || !googleCurrencyVerified) {
                prefs.setCurrentUser(null, false)
            }
            return
        }

        // Only Google sessions must supply an explicit currency state here.
        completeHostedSignIn(hostedUserId, requireExplicitCurrencyState = hostedSessionIsGoogle)
    }

}
