/*
 * Wraps a profile flow so each profile arrives paired with fixed preferences; collecting it
 * collects the upstream once through an AuthUserFlowCollector.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AuthUserFlow(
    private val upstream: Flow<UserProfile?>,
    private val prefs: LocalPreferences,
) : Flow<Pair<LocalPreferences, UserProfile?>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<LocalPreferences, UserProfile?>>,
    ) = upstream.collect(AuthUserFlowCollector(collector, prefs))
}
