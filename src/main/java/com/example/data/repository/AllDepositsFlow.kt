/*
 * Maps each emitted list of deposit-request entities to a list of domain deposit requests.
 */
package com.example.data.repository

import com.example.data.local.DepositRequestEntity
import com.example.domain.model.DepositRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllDepositsFlow(
    private val source: Flow<List<DepositRequestEntity>>
) : Flow<List<DepositRequest>> {
    override suspend fun collect(collector: FlowCollector<List<DepositRequest>>) {
        // Each collect subscribes to the source anew, and list order and empty lists pass through
        // unchanged.
        source.collect { entities ->
            collector.emit(entities.map { entity -> entity.toDomain() })
        }
    }
}
