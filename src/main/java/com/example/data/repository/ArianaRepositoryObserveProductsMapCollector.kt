/*
 * Converts each emitted ProductPackageEntity list, element by element, into ProductPackage models
 * before passing the new list downstream.
 */
package com.example.data.repository

import com.example.data.local.ProductPackageEntity
import com.example.domain.model.ProductPackage
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveProductsMapCollector<T>(
    private val downstream: FlowCollector<List<ProductPackage>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Item order is kept, and empty lists stay empty.
        downstream.emit(
            (value as List<ProductPackageEntity>).map {
                it.toDomain()
            },
        )
    }
}
