/*
 * Turns each GameServiceEntity list into GameService models and forwards it, with one downstream
 * emit for every upstream list.
 */
package com.example.data.repository

import com.example.data.local.GameServiceEntity
import com.example.domain.model.GameService
import kotlinx.coroutines.flow.FlowCollector

class GameServiceListCollector(private val collector: FlowCollector<List<GameService>>) : FlowCollector<List<GameServiceEntity>> {
    /**
     * Element order is kept, and an empty list is forwarded as an empty list.
     */
    override suspend fun emit(value: List<GameServiceEntity>) = collector.emit(value.map { it.toDomain() })
}
