/*
 * Turns each CategoryEntity list into ServiceCategory models and forwards it, with one downstream
 * emit for every upstream list.
 */
package com.example.data.repository

import com.example.data.local.CategoryEntity
import com.example.domain.model.ServiceCategory
import kotlinx.coroutines.flow.FlowCollector

class CategoryListCollector(private val collector: FlowCollector<List<ServiceCategory>>) : FlowCollector<List<CategoryEntity>> {
    /**
     * Element order is kept, and an empty list is forwarded as an empty list.
     */
    override suspend fun emit(value: List<CategoryEntity>) = collector.emit(value.map { it.toDomain() })
}
