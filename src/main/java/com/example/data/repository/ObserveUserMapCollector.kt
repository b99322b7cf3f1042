package com.example.data.repository

import com.example.data.local.UserEntity
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map collector for ArianaRepository.observeUser().
 */
internal class ObserveUserMapCollector(
    private val downstream: FlowCollector<UserProfile?>,
) : FlowCollector<UserEntity?> {
    override suspend fun emit(value: UserEntity?) {
        // Null passes through as null, so an absent user is emitted, not skipped.
        downstream.emit(value?.toDomain())
    }
}
