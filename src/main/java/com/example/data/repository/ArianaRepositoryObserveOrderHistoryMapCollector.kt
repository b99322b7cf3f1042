/*
 * Maps each emitted list of OrderStatusHistoryEntity into a list of OrderStatusHistoryItem and
 * passes that list downstream.
 */
package com.example.data.repository

import com.example.data.local.OrderStatusHistoryEntity
import com.example.domain.model.OrderStatusHistoryItem
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveOrderHistoryMapCollector<T>(
    private val downstream: FlowCollector<List<OrderStatusHistoryItem>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The value must be such a list; item order is kept, and an empty list is forwarded as
        // empty.
        downstream.emit(
            (value as List<OrderStatusHistoryEntity>).map {
                it.toDomain()
            },
        )
    }
}
