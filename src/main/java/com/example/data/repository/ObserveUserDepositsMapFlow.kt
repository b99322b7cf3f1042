/*
 * Maps a flow of deposit row lists to domain deposit lists; each collect restarts upstream and
 * routes its emissions through ObserveUserDepositsMapCollector.
 */
package com.example.data.repository

import com.example.data.local.DepositRequestEntity
import com.example.domain.model.DepositRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map implementation for ArianaRepository.observeUserDeposits().
 */
internal class ObserveUserDepositsMapFlow(
    private val upstream: Flow<List<DepositRequestEntity>>,
) : Flow<List<DepositRequest>> {
    override suspend fun collect(collector: FlowCollector<List<DepositRequest>>) {
        upstream.collect(ObserveUserDepositsMapCollector(collector))
    }
}
