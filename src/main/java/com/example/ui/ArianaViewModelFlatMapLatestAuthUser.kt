/*
 * Pairs the preferences with the signed-in user's profile. With a usable current user id, it
 * forwards the repository's observed user through ArianaViewModelAuthUserMap; otherwise it emits
 * the preferences once, paired with null.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ArianaViewModelFlatMapLatestAuthUser(private val model: ArianaViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Pair<LocalPreferences, UserProfile?>>,
        preferences: LocalPreferences,
    ) {
        val currentUserId = preferences.currentUserId
        return collector.emitAll(
            if (!currentUserId.isNullOrBlank()) {
                ArianaViewModelAuthUserMap(model.repository.observeUser(currentUserId), preferences)
            } else {
                flowOf(preferences to null)
            }
        )
    }
}
