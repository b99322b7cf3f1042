package com.example.data.repository

import com.example.data.local.WalletEntity
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.FlowCollector

class WalletMapCollector(
    private val downstream: FlowCollector<Wallet?>
) : FlowCollector<WalletEntity?> {
    override suspend fun emit(value: WalletEntity?) {
        downstream.emit(value?.toDomain())
    }
}
