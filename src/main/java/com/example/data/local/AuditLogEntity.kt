/*
 * Stores one audit entry per row in audit_logs, keyed by a string id and timed in epoch
 * milliseconds, and maps each row to the domain AuditLog.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.AuditLog

@Entity(tableName = "audit_logs")
data class AuditLogEntity(
    @PrimaryKey val id: String,
    val actorId: String,
    val actorName: String,
    val action: String,
    val targetType: String,
    val targetId: String,
    val details: String,
    val createdAtEpochMs: Long,
) {
    /**
     * Copies every column unchanged, by name.
     */
    fun toDomain(): AuditLog = AuditLog(
        id = id,
        actorId = actorId,
        actorName = actorName,
        action = action,
        targetType = targetType,
        targetId = targetId,
        details = details,
        createdAtEpochMs = createdAtEpochMs,
    )
}
