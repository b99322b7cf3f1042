/*
 * Declares one Preferences DataStore named arianagame_prefs, created lazily and reachable as an
 * extension on any Context.
 * Persists per-device user settings in a preferences DataStore and exposes them as one Flow of
 * LocalPreferences. Reads go through the preferences flow, which fills in defaults for unset keys.
 * Each setter performs its own edit transaction. The current user, the currency-setup flag and the
 * hosted-verification flag are linked: changing the user resets verification, and verification can
 * only be confirmed for the user who is currently stored.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.arianaPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "arianagame_prefs")

class UserPreferencesStore(private val context: Context) {

    /**
     * These strings are the stored key names, so renaming one makes any value saved under the old
     * name unreadable.
     */
    private object Keys {
        val CURRENT_USER_ID: Preferences.Key<String> = stringPreferencesKey("current_user_id")
        val SELECTED_LANGUAGE: Preferences.Key<String> = stringPreferencesKey("selected_language")
        val NOTIFICATIONS_ENABLED: Preferences.Key<Boolean> = booleanPreferencesKey("notifications_enabled")
        val LAST_SYNC_EPOCH_MS: Preferences.Key<Long> = longPreferencesKey("last_sync_epoch_ms")
        val SIMULATED_OFFLINE: Preferences.Key<Boolean> = booleanPreferencesKey("simulated_offline")
        val HAS_COMPLETED_CURRENCY_SETUP: Preferences.Key<Boolean> = booleanPreferencesKey("has_completed_currency_setup")
        val HOSTED_CURRENCY_STATE_VERIFIED: Preferences.Key<Boolean> = booleanPreferencesKey("hosted_currency_state_verified")
    }

    /**
     * Emits again after every edit. For an empty store it yields a null user, language "dari",
     * notifications on, lastSyncEpochMs 0 and false for the remaining flags.
     */
    val preferences: Flow<LocalPreferences> = context.arianaPrefsDataStore.data.map { prefs ->
        LocalPreferences(
            currentUserId = prefs[Keys.CURRENT_USER_ID],
            selectedLanguage = prefs[Keys.SELECTED_LANGUAGE] ?: "dari",
            notificationsEnabled = prefs[Keys.NOTIFICATIONS_ENABLED] ?: true,
            lastSyncEpochMs = prefs[Keys.LAST_SYNC_EPOCH_MS] ?: 0L,
            simulatedOffline = prefs[Keys.SIMULATED_OFFLINE] ?: false,
            hasCompletedCurrencySetup = prefs[Keys.HAS_COMPLETED_CURRENCY_SETUP] ?: false,
            hostedCurrencyStateVerified = prefs[Keys.HOSTED_CURRENCY_STATE_VERIFIED] ?: false
        )
    }

    @JvmName("preferencesFlow") fun getPreferences(): Flow<LocalPreferences> = preferences

    /**
     * All three keys are written in one edit, so readers never see a new user together with the
     * previous user's verification flag. For example, setCurrentUser(null,
     * hostedCurrencyStateVerified = true) stores false.
     */
    suspend fun setCurrentUser(
        userId: String?,
        currencySetupDone: Boolean = true,
        hostedCurrencyStateVerified: Boolean = false
    ) {
        context.arianaPrefsDataStore.edit { prefs ->
            if (userId == null) prefs.remove(Keys.CURRENT_USER_ID) else prefs[Keys.CURRENT_USER_ID] = userId
            prefs[Keys.HAS_COMPLETED_CURRENCY_SETUP] = currencySetupDone
            // Verification never survives a signed-out state
            prefs[Keys.HOSTED_CURRENCY_STATE_VERIFIED] = userId != null && hostedCurrencyStateVerified
        }
    }

    // A local (sandbox) session: its currency was chosen when the account was made on the device.
    suspend fun setCurrentUser(userId: String?, offline: Boolean) = setCurrentUser(userId, currencySetupDone = offline, hostedCurrencyStateVerified = false)

    /**
     * The user check runs inside the edit transaction, so a concurrent user switch cannot slip in
     * between the comparison and the writes. If the stored user is absent or differs, nothing is
     * written and false is returned.
     */
    suspend fun updateVerifiedHostedCurrencyState(
        userId: String,
        hasCompletedCurrencySetup: Boolean
    ): Boolean {
        var didUpdate = false
        context.arianaPrefsDataStore.edit { prefs ->
            if (prefs[Keys.CURRENT_USER_ID] == userId) {
                prefs[Keys.HAS_COMPLETED_CURRENCY_SETUP] = hasCompletedCurrencySetup
                prefs[Keys.HOSTED_CURRENCY_STATE_VERIFIED] = true
                didUpdate = true
            }
        }
        return didUpdate
    }

    /**
     * Changes only the setup flag and leaves both the verification flag and the user untouched.
     */
    suspend fun setCurrencySetupDone(done: Boolean) {
        context.arianaPrefsDataStore.edit { prefs ->
            prefs[Keys.HAS_COMPLETED_CURRENCY_SETUP] = done
        }
    }

    suspend fun setLanguage(lang: String) {
        context.arianaPrefsDataStore.edit { prefs -> prefs[Keys.SELECTED_LANGUAGE] = lang }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.arianaPrefsDataStore.edit { prefs -> prefs[Keys.NOTIFICATIONS_ENABLED] = enabled }
    }

    /**
     * The value is stored unchecked, and an unset key reads back as 0 through the preferences
     * flow.
     */
    suspend fun setLastSync(epochMs: Long) {
        context.arianaPrefsDataStore.edit { prefs -> prefs[Keys.LAST_SYNC_EPOCH_MS] = epochMs }
    }

    suspend fun setSimulatedOffline(offline: Boolean) {
        context.arianaPrefsDataStore.edit { prefs -> prefs[Keys.SIMULATED_OFFLINE] = offline }
    }
}
