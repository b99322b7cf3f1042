/*
 * Exposes a wallet entity flow as a wallet flow, mapping each list every time it is collected.
 */
package com.example.data.repository

import com.example.data.local.WalletEntity
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WalletsMapFlow(
    private val source: Flow<List<WalletEntity>>
) : Flow<List<Wallet>> {
    /**
     * Each collect starts a fresh source collection, and nothing is cached.
     */
    override suspend fun collect(collector: FlowCollector<List<Wallet>>) {
        source.collect(WalletsMapCollector(collector))
    }
}
