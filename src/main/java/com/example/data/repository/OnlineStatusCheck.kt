/*
 * Invoked like a suspend function, so callers write check(hasInternet, preferences) and get the
 * connectivity answer back.
 */
package com.example.data.repository

import com.example.data.local.LocalPreferences

class OnlineStatusCheck {
    // Only the connectivity flag decides the result; the preferences are not consulted.
    suspend operator fun invoke(
        hasInternet: Boolean,
        preferences: LocalPreferences
    ): Boolean {
        return hasInternet
    }
}
