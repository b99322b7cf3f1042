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
)
