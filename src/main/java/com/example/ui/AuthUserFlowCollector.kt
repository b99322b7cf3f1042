/*
 * Adapts a collector of preference and profile pairs to receive bare profiles, pairing each
 * emitted profile with one fixed preferences value.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

internal class AuthUserFlowCollector(
    private val collector: FlowCollector<Pair<LocalPreferences, UserProfile?>>,
    private val prefs: LocalPreferences,
) : FlowCollector<UserProfile?> {
    override suspend fun emit(value: UserProfile?) = collector.emit(prefs to value)
}
