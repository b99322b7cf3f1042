/*
 * Turns a flow of order status history entity lists into a flow of domain history item lists,
 * mapping every emission through the matching collector.
 */
package com.example.data.repository

import com.example.data.local.OrderStatusHistoryEntity
import com.example.domain.model.OrderStatusHistoryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveOrderHistoryMapFlow(
    private val source: Flow<List<OrderStatusHistoryEntity>>,
) : Flow<List<OrderStatusHistoryItem>> {
    override suspend fun collect(collector: FlowCollector<List<OrderStatusHistoryItem>>) {
        // Each collect call subscribes to source again.
        source.collect(
            ArianaRepositoryObserveOrderHistoryMapCollector(
                collector,
            ),
        )
    }
}
