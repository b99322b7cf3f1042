/*
 * Relays each ledger-transaction entity list from the source as one list of domain transactions.
 */
package com.example.data.repository

import com.example.data.local.LedgerTransactionEntity
import com.example.domain.model.LedgerTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllLedgerFlow(
    private val source: Flow<List<LedgerTransactionEntity>>
) : Flow<List<LedgerTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<LedgerTransaction>>) {
        // Each emit suspends until downstream handles it, so the source is paced by the consumer.
        source.collect { entities ->
            collector.emit(entities.map { entity -> entity.toDomain() })
        }
    }
}
