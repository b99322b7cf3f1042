/*
 * Exposes order entity lists as domain order lists: every collect routes the source through a new
 * UserOrdersMapCollector bound to that caller.
 */
package com.example.data.repository

import com.example.data.local.OrderEntity
import com.example.domain.model.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserOrdersFlow(
    private val source: Flow<List<OrderEntity>>
) : Flow<List<Order>> {
    override suspend fun collect(collector: FlowCollector<List<Order>>) {
        source.collect(UserOrdersMapCollector(collector))
    }
}
