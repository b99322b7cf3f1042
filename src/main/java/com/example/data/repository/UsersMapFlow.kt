/*
 * Exposes a user entity flow as a profile flow, mapping each list every time it is collected.
 */
package com.example.data.repository

import com.example.data.local.UserEntity
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UsersMapFlow(
    private val source: Flow<List<UserEntity>>
) : Flow<List<UserProfile>> {
    /**
     * Each collect starts a fresh source collection, and nothing is cached.
     */
    override suspend fun collect(collector: FlowCollector<List<UserProfile>>) {
        source.collect(UsersMapCollector(collector))
    }
}
