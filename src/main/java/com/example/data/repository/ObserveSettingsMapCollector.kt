/*
 * Converts each nullable settings row to AppSettings before emitting it downstream, so null never
 * reaches collectors.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.domain.model.AppSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map collector for ArianaRepository.observeSettings().
 */
internal class ObserveSettingsMapCollector(
    private val downstream: FlowCollector<AppSettings>,
    private val repository: ArianaRepository,
) : FlowCollector<AppSettingsEntity?> {
    override suspend fun emit(value: AppSettingsEntity?) {
        downstream.emit(
            value?.toDomain() ?: if (repository.remote.isReady()) {
                repository.unavailableLiveSettings()
            } else {
                // Null while remote is not ready yields default settings.
                AppSettings()
            },
        )
    }
}
