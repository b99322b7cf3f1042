/*
 * Exposes an untyped source flow as ServiceCategory lists by collecting it through
 * CategoryListCollector, so every collect call collects the source again.
 */
package com.example.data.repository

import com.example.data.local.CategoryEntity
import com.example.domain.model.ServiceCategory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryListFlow(private val source: Flow<*>) : Flow<List<ServiceCategory>> {
    /**
     * The cast is unchecked at runtime, so the source must emit lists of CategoryEntity.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<ServiceCategory>>) {
        (source as Flow<List<CategoryEntity>>).collect(CategoryListCollector(collector))
    }
}
