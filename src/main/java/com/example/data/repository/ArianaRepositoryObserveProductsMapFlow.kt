/*
 * Presents a flow of ProductPackageEntity lists as a flow of ProductPackage lists; every collect
 * runs the source flow and maps each emission through ArianaRepositoryObserveProductsMapCollector.
 */
package com.example.data.repository

import com.example.data.local.ProductPackageEntity
import com.example.domain.model.ProductPackage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArianaRepositoryObserveProductsMapFlow(
    private val source: Flow<List<ProductPackageEntity>>,
) : Flow<List<ProductPackage>> {
    override suspend fun collect(collector: FlowCollector<List<ProductPackage>>) {
        source.collect(
            ArianaRepositoryObserveProductsMapCollector(
                collector,
            ),
        )
    }
}
