/*
 * Exposes a flow of nullable OrderEntity values as a flow of nullable domain Orders.
 */
package com.example.data.repository

import com.example.data.local.OrderEntity
import com.example.domain.model.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveOrderMapFlow(
    private val source: Flow<OrderEntity?>,
) : Flow<Order?> {
    override suspend fun collect(collector: FlowCollector<Order?>) {
        // Each collect call starts a new collection of source, wrapping the caller's collector in
        // the mapping one.
        source.collect(
            ArianaRepositoryObserveOrderMapCollector(
                collector,
            ),
        )
    }
}
