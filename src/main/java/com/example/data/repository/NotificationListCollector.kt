/*
 * Turns each NotificationEntity list into AppNotification models and forwards it, with one
 * downstream emit for every upstream list.
 */
package com.example.data.repository

import com.example.data.local.NotificationEntity
import com.example.domain.model.AppNotification
import kotlinx.coroutines.flow.FlowCollector

class NotificationListCollector(private val collector: FlowCollector<List<AppNotification>>) : FlowCollector<List<NotificationEntity>> {
    /**
     * Element order is kept, and an empty list is forwarded as an empty list.
     */
    override suspend fun emit(value: List<NotificationEntity>) = collector.emit(value.map { it.toDomain() })
}
