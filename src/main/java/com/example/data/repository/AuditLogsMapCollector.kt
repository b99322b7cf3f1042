/*
 * Maps each emitted audit log entity list to audit logs, keeping element order, and forwards the
 * result downstream.
 */
package com.example.data.repository

import com.example.data.local.AuditLogEntity
import com.example.domain.model.AuditLog
import kotlinx.coroutines.flow.FlowCollector

class AuditLogsMapCollector<T>(
    private val collector: FlowCollector<List<AuditLog>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unconstrained, so callers must emit only AuditLogEntity lists.
        @Suppress("UNCHECKED_CAST")
        collector.emit((value as List<AuditLogEntity>).map { it.toDomain() })
    }
}
