/*
 * Maps each emitted order entity list to domain orders, element by element in the same order, then
 * emits the result downstream.
 */
package com.example.data.repository

import com.example.data.local.OrderEntity
import com.example.domain.model.Order
import kotlinx.coroutines.flow.FlowCollector

class UserOrdersMapCollector(
    private val downstream: FlowCollector<List<Order>>
) : FlowCollector<List<OrderEntity>> {
    override suspend fun emit(value: List<OrderEntity>) {
        downstream.emit(value.map { it.toDomain() })
    }
}
