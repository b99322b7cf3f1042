/*
 * Receives ledger entity lists from the wrapped source and re-emits each as domain transactions to
 * the downstream collector.
 */
package com.example.data.repository

import com.example.data.local.LedgerTransactionEntity
import com.example.domain.model.LedgerTransaction
import kotlinx.coroutines.flow.FlowCollector

class UserLedgerMapCollector(
    private val downstream: FlowCollector<List<LedgerTransaction>>
) : FlowCollector<List<LedgerTransactionEntity>> {
    override suspend fun emit(value: List<LedgerTransactionEntity>) {
        // Element order is kept, and an empty list is still emitted.
        downstream.emit(value.map { it.toDomain() })
    }
}
