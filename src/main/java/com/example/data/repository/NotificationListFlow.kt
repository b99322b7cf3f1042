/*
 * Exposes an untyped source flow as AppNotification lists by collecting it through
 * NotificationListCollector, so every collect call collects the source again.
 */
package com.example.data.repository

import com.example.data.local.NotificationEntity
import com.example.domain.model.AppNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationListFlow(private val source: Flow<*>) : Flow<List<AppNotification>> {
    /**
     * The cast is unchecked at runtime, so the source must emit lists of NotificationEntity.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<AppNotification>>) {
        (source as Flow<List<NotificationEntity>>).collect(NotificationListCollector(collector))
    }
}
