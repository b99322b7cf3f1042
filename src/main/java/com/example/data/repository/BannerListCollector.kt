/*
 * Adapts a collector of Banner lists so it can take raw upstream values: each value is cast to a
 * BannerEntity list and re-emitted with every item mapped to its domain form, in the same order.
 */
package com.example.data.repository

import com.example.data.local.BannerEntity
import com.example.domain.model.Banner
import kotlinx.coroutines.flow.FlowCollector

class BannerListCollector<T>(
    private val collector: FlowCollector<List<Banner>>
) : FlowCollector<T> {
    /**
     * A value that is not a list, or a list that holds other element types, throws
     * ClassCastException during the cast or the mapping.
     */
    override suspend fun emit(value: T) {
        // Values must be BannerEntity lists, because T is unconstrained.
        @Suppress("UNCHECKED_CAST")
        collector.emit((value as List<BannerEntity>).map { it.toDomain() })
    }
}
