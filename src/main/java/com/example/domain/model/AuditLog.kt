package com.example.domain.model

/**
 * Audit log entry: an action performed by an actor on a target
 */
data class AuditLog(
    val id: String,
    val actorId: String,
    val actorName: String,
    val action: String,
    val targetType: String,
    val targetId: String,
    val details: String,
    val createdAtEpochMs: Long
)
