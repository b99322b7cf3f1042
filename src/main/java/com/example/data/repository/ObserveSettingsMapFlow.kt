/*
 * Turns a flow of nullable settings rows into a flow of AppSettings by routing emissions through
 * ObserveSettingsMapCollector, which uses the repository for its null fallback.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.domain.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map implementation for ArianaRepository.observeSettings().
 */
internal class ObserveSettingsMapFlow(
    private val upstream: Flow<AppSettingsEntity?>,
    private val repository: ArianaRepository,
) : Flow<AppSettings> {
    override suspend fun collect(collector: FlowCollector<AppSettings>) {
        // Each collection gets a fresh collector, so concurrent collectors share only the
        // repository.
        upstream.collect(ObserveSettingsMapCollector(collector, repository))
    }
}
