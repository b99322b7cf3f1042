/*
 * Turns a flow of nullable wallet entities into nullable domain wallets; each collect wraps its
 * collector in a WalletMapCollector.
 */
package com.example.data.repository

import com.example.data.local.WalletEntity
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WalletFlow(
    private val source: Flow<WalletEntity?>
) : Flow<Wallet?> {
    override suspend fun collect(collector: FlowCollector<Wallet?>) {
        source.collect(WalletMapCollector(collector))
    }
}
