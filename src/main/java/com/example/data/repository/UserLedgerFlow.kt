/*
 * Adapts a flow of ledger entity lists into domain transaction lists; each collect wraps the
 * caller's collector in UserLedgerMapCollector and collects the source.
 */
package com.example.data.repository

import com.example.data.local.LedgerTransactionEntity
import com.example.domain.model.LedgerTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserLedgerFlow(
    private val source: Flow<List<LedgerTransactionEntity>>
) : Flow<List<LedgerTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<LedgerTransaction>>) {
        source.collect(UserLedgerMapCollector(collector))
    }
}
