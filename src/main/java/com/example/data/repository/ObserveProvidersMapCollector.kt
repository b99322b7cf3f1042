package com.example.data.repository

import com.example.data.local.TelecomProviderEntity
import com.example.domain.model.TelecomProvider
import kotlinx.coroutines.flow.FlowCollector

class ObserveProvidersMapCollector<T>(
    private val downstream: FlowCollector<List<TelecomProvider>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emits one mapped list for each upstream list, with the same item order.
        downstream.emit(
            (value as List<TelecomProviderEntity>).map {
                it.toDomain()
            },
        )
    }
}
