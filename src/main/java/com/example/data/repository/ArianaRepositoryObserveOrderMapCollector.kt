package com.example.data.repository

import com.example.data.local.OrderEntity
import com.example.domain.model.Order
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveOrderMapCollector<T>(
    private val downstream: FlowCollector<Order?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(
            (value as OrderEntity?)?.toDomain(),
        )
    }
}
