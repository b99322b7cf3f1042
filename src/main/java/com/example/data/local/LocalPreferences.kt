/*
 * Immutable app settings whose defaults mean no signed-in user, Dari language, notifications on
 * and a last-sync time of zero.
 */
package com.example.data.local

data class LocalPreferences(
val currentUserId: String? = null,
val selectedLanguage: String = "dari",
val notificationsEnabled: Boolean = true,
val lastSyncEpochMs: Long = 0,
val simulatedOffline: Boolean = false,
val hasCompletedCurrencySetup: Boolean = false,
val hostedCurrencyStateVerified: Boolean = false
) {
    // The names the view model and the online check read; the role is not stored (the profile has it).
    val isLoggedIn: Boolean get() = currentUserId != null
    val loggedInUserId: String get() = currentUserId.orEmpty()
    val loggedInRole: String get() = ""
    val isSimulatedOffline: Boolean get() = simulatedOffline
    val isManualOfflineMode: Boolean get() = simulatedOffline
    val offlineViewMode: Boolean get() = false
}
