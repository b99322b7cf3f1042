/*
 * Maps a flow of nullable user rows to nullable profiles by collecting upstream through a fresh
 * ObserveUserMapCollector on every collection.
 */
package com.example.data.repository

import com.example.domain.model.UserProfile
import com.example.data.local.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map implementation for ArianaRepository.observeUser().
 */
internal class ObserveUserMapFlow(
    private val upstream: Flow<UserEntity?>,
) : Flow<UserProfile?> {
    override suspend fun collect(collector: FlowCollector<UserProfile?>) {
        upstream.collect(ObserveUserMapCollector(collector))
    }
}
