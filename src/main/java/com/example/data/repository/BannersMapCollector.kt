package com.example.data.repository

import com.example.data.local.BannerEntity
import kotlinx.coroutines.flow.FlowCollector

class BannersMapCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be BannerEntity lists, because T is unconstrained.
        @Suppress("UNCHECKED_CAST")
        collector.emit((value as List<BannerEntity>).map { it.toDomain() })
    }
}
