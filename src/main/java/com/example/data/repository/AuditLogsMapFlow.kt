/*
 * Exposes an audit log entity flow as an audit log flow, mapping each list every time it is
 * collected.
 */
package com.example.data.repository

import com.example.data.local.AuditLogEntity
import com.example.domain.model.AuditLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AuditLogsMapFlow(
    private val source: Flow<List<AuditLogEntity>>
) : Flow<List<AuditLog>> {
    /**
     * Each collect starts a fresh source collection, and nothing is cached.
     */
    override suspend fun collect(collector: FlowCollector<List<AuditLog>>) {
        source.collect(AuditLogsMapCollector(collector))
    }
}
