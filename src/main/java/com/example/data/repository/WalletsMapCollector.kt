/*
 * Maps each emitted wallet entity list to wallets, keeping element order, and forwards the result
 * downstream.
 */
package com.example.data.repository

import com.example.data.local.WalletEntity
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.FlowCollector

class WalletsMapCollector<T>(
    private val collector: FlowCollector<List<Wallet>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unconstrained, so callers must emit only WalletEntity lists.
        @Suppress("UNCHECKED_CAST")
        collector.emit((value as List<WalletEntity>).map { it.toDomain() })
    }
}
