/*
 * Exposes an untyped source flow as a Flow<List<Banner>> by passing each downstream collector to
 * the source, wrapped in BannerListCollector.
 */
package com.example.data.repository

import com.example.data.local.BannerEntity
import com.example.domain.model.Banner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Transform-based Flow wrappers
class BannerListFlow(private val source: Flow<*>) : Flow<List<Banner>> {
    /**
     * Erasure leaves this cast unchecked, so the source must emit lists of BannerEntity.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<Banner>>) {
        (source as Flow<List<BannerEntity>>).collect(BannerListCollector(collector))
    }
}
