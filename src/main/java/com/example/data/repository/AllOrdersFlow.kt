/*
 * Converts each order entity list from the source flow into domain orders, keeping list order.
 */
package com.example.data.repository

import com.example.data.local.OrderEntity
import com.example.domain.model.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllOrdersFlow(
    private val source: Flow<List<OrderEntity>>
) : Flow<List<Order>> {
    override suspend fun collect(collector: FlowCollector<List<Order>>) {
        // Work starts only when collect is called, and cancelling the collector also stops the
        // source.
        source.collect { entities ->
            collector.emit(entities.map { entity -> entity.toDomain() })
        }
    }
}
