/*
 * Exposes an untyped source flow as GameService lists by collecting it through
 * GameServiceListCollector, so every collect call collects the source again.
 */
package com.example.data.repository

import com.example.data.local.GameServiceEntity
import com.example.domain.model.GameService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GameServiceListFlow(private val source: Flow<*>) : Flow<List<GameService>> {
    /**
     * The cast is unchecked at runtime, so the source must emit lists of GameServiceEntity.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<GameService>>) {
        (source as Flow<List<GameServiceEntity>>).collect(GameServiceListCollector(collector))
    }
}
