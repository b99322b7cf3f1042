/*
 * Converts each emitted list of deposit rows into domain deposits, keeping their order, and emits
 * the new list.
 */
package com.example.data.repository

import com.example.data.local.DepositRequestEntity
import com.example.domain.model.DepositRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map collector for ArianaRepository.observeUserDeposits().
 */
internal class ObserveUserDepositsMapCollector(
    private val downstream: FlowCollector<List<DepositRequest>>,
) : FlowCollector<List<DepositRequestEntity>> {
    override suspend fun emit(value: List<DepositRequestEntity>) {
        // An empty list is still emitted, as an empty list, so downstream sees every upstream
        // change.
        downstream.emit(
            value.map { it.toDomain() },
        )
    }
}
