/*
 * Maps each emitted user entity list to user profiles, keeping element order, and forwards the
 * result downstream.
 */
package com.example.data.repository

import com.example.data.local.UserEntity
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

class UsersMapCollector<T>(
    private val collector: FlowCollector<List<UserProfile>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unconstrained, so callers must emit only UserEntity lists.
        @Suppress("UNCHECKED_CAST")
        collector.emit((value as List<UserEntity>).map { it.toDomain() })
    }
}
